<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns one GDF document (its subject and the html of its body item) into XSL-FO for the
     GPWWriter's PDF, with the header and footer images that GPWWriter copies beside it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/document">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm"
            margin-top="1cm" margin-bottom="1cm" margin-left="2cm" margin-right="2cm">
          <fo:region-body margin-top="2cm" margin-bottom="2cm"/>
          <fo:region-before extent="1.5cm"/>
          <fo:region-after extent="1.5cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:static-content flow-name="xsl-region-before">
          <fo:block><fo:external-graphic src="_hugvit_header.gif"/></fo:block>
        </fo:static-content>
        <fo:static-content flow-name="xsl-region-after">
          <fo:block><fo:external-graphic src="_hugvit_footer.gif"/></fo:block>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="16pt" font-weight="bold" space-after="12pt">
            <xsl:value-of select="item[@name='subject']//text"/>
          </fo:block>
          <xsl:apply-templates select="item[@name='body']/html"/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
  <xsl:template match="html|body">
    <fo:block><xsl:apply-templates/></fo:block>
  </xsl:template>
  <xsl:template match="p|div|h1|h2|h3|li">
    <fo:block space-after="6pt"><xsl:apply-templates/></fo:block>
  </xsl:template>
  <xsl:template match="b|strong">
    <fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline>
  </xsl:template>
  <xsl:template match="i|em">
    <fo:inline font-style="italic"><xsl:apply-templates/></fo:inline>
  </xsl:template>
  <xsl:template match="br">
    <fo:block/>
  </xsl:template>
  <xsl:template match="img">
    <fo:block><fo:external-graphic src="{@src}"/></fo:block>
  </xsl:template>
</xsl:stylesheet>
