<?xml version="1.0" encoding="UTF-8"?>
<!-- DatabaseDumper's default document page: the document's info, its parent and responses, its
     items and its attachments. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/document">
    <html>
      <head><title><xsl:value-of select="info/subject"/></title></head>
      <body>
        <h1><xsl:value-of select="info/subject"/></h1>
        <table border="1">
          <xsl:for-each select="info/*">
            <tr><th><xsl:value-of select="name()"/></th><td><xsl:value-of select="."/></td></tr>
          </xsl:for-each>
        </table>
        <xsl:if test="parent">
          <p>Response to <a href="{parent/xmlbasename}.html"><xsl:value-of select="parent/subject"/></a></p>
        </xsl:if>
        <h2>Items</h2>
        <table border="1">
          <xsl:for-each select="items/item">
            <tr>
              <th><xsl:value-of select="@name"/></th>
              <td><xsl:value-of select="@type"/></td>
              <td>
                <xsl:choose>
                  <xsl:when test="*"><xsl:for-each select="*"><xsl:value-of select="."/><br/></xsl:for-each></xsl:when>
                  <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
                </xsl:choose>
              </td>
            </tr>
          </xsl:for-each>
        </table>
        <xsl:if test="attachments/file">
          <h2>Attachments</h2>
          <ul>
            <xsl:for-each select="attachments/file">
              <li><a href="../attachments/{/document/info/xmlbasename}.{.}"><xsl:value-of select="."/></a> (<xsl:value-of select="@size"/> bytes)</li>
            </xsl:for-each>
          </ul>
        </xsl:if>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
