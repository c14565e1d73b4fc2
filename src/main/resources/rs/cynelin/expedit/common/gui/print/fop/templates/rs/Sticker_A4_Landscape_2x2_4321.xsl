<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:import href="template://Common.xsl"/>
    <xsl:include href="customVariables://"/>
    <xsl:template match="/">
        <xsl:call-template name="stickers">
            <xsl:with-param name="master" select="'A4L'"/>
            <xsl:with-param name="units" select="//stickersQuadRow"/>
            <xsl:with-param name="order" select="'4321'"/>
            <xsl:with-param name="cols" select="2"/>
            <xsl:with-param name="w" select="148.5"/>
            <xsl:with-param name="h" select="105"/>
        </xsl:call-template>
    </xsl:template>
</xsl:stylesheet>
