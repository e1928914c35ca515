<?xml version="1.0" encoding="UTF-8"?>
<!-- DatabaseDumper's default index page: the database info and a list of the main documents, each
     linking to its page under html/, with its responses listed beneath it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/index">
    <html>
      <head><title><xsl:value-of select="info/databasetitle"/></title></head>
      <body>
        <h1><xsl:value-of select="info/databasetitle"/></h1>
        <p><xsl:value-of select="info/server"/>!!<xsl:value-of select="info/databasepath"/></p>
        <ul><xsl:apply-templates select="documents/document"/></ul>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="document">
    <li>
      <a href="html/{@xmlbasename}.html">
        <xsl:choose>
          <xsl:when test="@subject"><xsl:value-of select="@subject"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="@unid"/></xsl:otherwise>
        </xsl:choose>
      </a>
      <xsl:if test="children/document"><ul><xsl:apply-templates select="children/document"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
