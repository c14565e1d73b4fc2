<?xml version="1.0" encoding="UTF-8"?>
<!-- Barcode types of this country variant (EBarcodeType names) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:variable name="trackingSticker" select="'TRKS'"/>
    <xsl:variable name="trackingReport" select="'TRKR'"/>
</xsl:stylesheet>
