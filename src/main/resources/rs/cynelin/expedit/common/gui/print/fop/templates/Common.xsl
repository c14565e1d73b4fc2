<?xml version="1.0" encoding="UTF-8"?>
<!--
    Layouts shared by the print templates of this folder: labels, end-of-day report, delivery list, mini report,
    installation protocol and medical transport protocol. Input: one r10 report, saved without a namespace.
    template:// reads only from the customer's own folder, so every customer folder holds the same copy.
    The templates import this file; label templates then include customVariables://, whose values
    (print.properties) override the defaults below.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:fo="http://www.w3.org/1999/XSL/Format">

    <xsl:include href="template://Variant.xsl"/>
    <xsl:output method="xml" encoding="UTF-8" indent="no"/>

    <xsl:variable name="stickerFldDelyRemarkFontSize">2mm</xsl:variable>
    <xsl:variable name="stickerFldDelyRemarkFontWeight">normal</xsl:variable>

    <xsl:variable name="rpt" select="/report"/>
    <xsl:variable name="font" select="'DejaVu Sans, Arial, sans-serif'"/>
    <xsl:variable name="rot" select="number(concat('0', $rpt/printLabelsRotationDegrees))"/>

    <!-- ============================== common parts ============================== -->

    <xsl:template name="root">
        <xsl:param name="master"/>
        <xsl:param name="content"/>
        <fo:root font-family="{$font}" font-size="8pt">
            <fo:layout-master-set>
                <fo:simple-page-master master-name="A4L" page-width="297mm" page-height="210mm"><fo:region-body/></fo:simple-page-master>
                <fo:simple-page-master master-name="A5P" page-width="148mm" page-height="210mm"><fo:region-body/></fo:simple-page-master>
                <fo:simple-page-master master-name="A6L" page-width="148mm" page-height="105mm"><fo:region-body/></fo:simple-page-master>
                <fo:simple-page-master master-name="C149" page-width="149mm" page-height="98mm"><fo:region-body/></fo:simple-page-master>
                <fo:simple-page-master master-name="RL" page-width="297mm" page-height="210mm" margin="10mm">
                    <fo:region-body margin-bottom="8mm"/><fo:region-after extent="5mm"/>
                </fo:simple-page-master>
                <fo:simple-page-master master-name="RP" page-width="210mm" page-height="297mm" margin="10mm">
                    <fo:region-body margin-bottom="8mm"/><fo:region-after extent="5mm"/>
                </fo:simple-page-master>
            </fo:layout-master-set>
            <fo:page-sequence master-reference="{$master}">
                <xsl:if test="$rpt/startingPageNumber &gt; 0">
                    <xsl:attribute name="initial-page-number"><xsl:value-of select="$rpt/startingPageNumber"/></xsl:attribute>
                </xsl:if>
                <xsl:if test="$master = 'RL' or $master = 'RP'">
                    <fo:static-content flow-name="xsl-region-after">
                        <fo:block text-align="end" font-size="7pt">
                            <xsl:value-of select="$rpt/expeditInfo/name"/>
                            <xsl:text>   </xsl:text>
                            <xsl:value-of select="$rpt/lblPage"/><xsl:text> </xsl:text><fo:page-number/>
                        </fo:block>
                    </fo:static-content>
                </xsl:if>
                <fo:flow flow-name="xsl-region-body">
                    <xsl:copy-of select="$content"/>
                    <fo:block/>
                </fo:flow>
            </fo:page-sequence>
        </fo:root>
    </xsl:template>

    <!-- A barcode image through barcode://TYPE;MESSAGE, left out when the message cannot travel in the URI -->
    <xsl:template name="barcode">
        <xsl:param name="type"/>
        <xsl:param name="msg"/>
        <xsl:param name="w" select="'50mm'"/>
        <xsl:param name="h" select="'8mm'"/>
        <xsl:if test="string($msg) != '' and not(contains($msg, ';') or contains($msg, &quot;'&quot;) or contains($msg, ')'))">
            <fo:external-graphic src="url('barcode://{$type};{$msg}')" content-width="{$w}" content-height="{$h}" scaling="non-uniform"/>
        </xsl:if>
    </xsl:template>

    <xsl:template name="demo">
        <xsl:if test="$rpt/demo = 'true'">
            <fo:inline font-weight="bold" font-size="12pt">
                <fo:external-graphic src="url('image://LOGO_LICENSEE_DEMO')" content-height="8mm"/> DEMO
            </fo:inline>
        </xsl:if>
    </xsl:template>

    <!-- Address lines of a ReportAddressBox or RegistrationInfo -->
    <xsl:template name="address">
        <xsl:param name="a"/>
        <xsl:param name="size" select="'8pt'"/>
        <fo:block font-weight="bold" font-size="{$size}"><xsl:value-of select="$a/name"/></fo:block>
        <fo:block><xsl:value-of select="$a/address"/></fo:block>
        <fo:block font-weight="bold" font-size="{$size}">
            <xsl:value-of select="concat($a/postalCode, ' ', $a/city)"/>
        </fo:block>
        <fo:block><xsl:value-of select="$a/countryName"/></fo:block>
        <xsl:if test="string($a/phone) != ''">
            <fo:block><xsl:value-of select="concat($rpt/lblPhone, ': ', $a/phone)"/></fo:block>
        </xsl:if>
    </xsl:template>

    <xsl:template name="pair">
        <xsl:param name="p"/>
        <fo:block><xsl:value-of select="concat($p/label, ': ', $p/value)"/></fo:block>
    </xsl:template>

    <!-- Title, date, centre and the sender of a report -->
    <xsl:template name="header">
        <xsl:param name="title"/>
        <fo:block font-size="14pt" font-weight="bold" space-after="2mm">
            <xsl:value-of select="$title"/><xsl:text> </xsl:text><xsl:call-template name="demo"/>
        </fo:block>
        <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/datum"/></xsl:call-template>
        <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/center"/></xsl:call-template>
        <fo:block space-before="2mm" space-after="3mm">
            <xsl:value-of select="concat($rpt/lblSender, ': ', $rpt/shipperInfo/name, ', ',
                    $rpt/shipperInfo/address, ', ', $rpt/shipperInfo/postalCode, ' ',
                    $rpt/shipperInfo/city, '  ', $rpt/shipperInfo/cargoNetID)"/>
            <xsl:text> </xsl:text>
            <xsl:call-template name="barcode">
                <xsl:with-param name="type" select="'RCID'"/>
                <xsl:with-param name="msg" select="$rpt/shipperInfo/cargoNetID"/>
                <xsl:with-param name="w" select="'30mm'"/>
            </xsl:call-template>
        </fo:block>
    </xsl:template>

    <xsl:template name="signatures">
        <fo:table table-layout="fixed" width="100%" space-before="15mm">
            <fo:table-column column-width="proportional-column-width(1)"/>
            <fo:table-column column-width="proportional-column-width(1)"/>
            <fo:table-body>
                <fo:table-row>
                    <fo:table-cell><fo:block>______________________________</fo:block>
                        <fo:block><xsl:value-of select="$rpt/lblSenderSignature"/></fo:block></fo:table-cell>
                    <fo:table-cell><fo:block>______________________________</fo:block>
                        <fo:block><xsl:value-of select="$rpt/lblCurrierSignature"/></fo:block></fo:table-cell>
                </fo:table-row>
            </fo:table-body>
        </fo:table>
        <fo:block space-before="3mm" font-size="7pt"><xsl:value-of select="$rpt/lblAgreementText"/></fo:block>
    </xsl:template>

    <!-- Parcel codes of a shipment, each with its barcode unless barcodes are switched off -->
    <xsl:template name="parcels">
        <xsl:param name="s"/>
        <xsl:param name="barcodes" select="true()"/>
        <xsl:for-each select="$s/packetsInfo/packetsRow/packetCode">
            <fo:block keep-together.within-page="always">
                <xsl:if test="$barcodes">
                    <fo:block>
                        <xsl:call-template name="barcode">
                            <xsl:with-param name="type" select="$trackingReport"/>
                            <xsl:with-param name="msg" select="."/>
                            <xsl:with-param name="w" select="'45mm'"/>
                            <xsl:with-param name="h" select="'7mm'"/>
                        </xsl:call-template>
                    </fo:block>
                </xsl:if>
                <fo:block><xsl:value-of select="."/></fo:block>
            </fo:block>
        </xsl:for-each>
    </xsl:template>

    <xsl:template name="cell">
        <xsl:param name="text"/>
        <fo:table-cell border="0.2mm solid black" padding="0.7mm"><fo:block><xsl:value-of select="$text"/></fo:block></fo:table-cell>
    </xsl:template>

    <xsl:template name="totals">
        <fo:block space-before="4mm" font-weight="bold" keep-together.within-page="always">
            <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/numberOfShipments"/></xsl:call-template>
            <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/numberOfParcels"/></xsl:call-template>
            <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/weight"/></xsl:call-template>
            <xsl:if test="$rpt/printPalettesInfo = 'true'">
                <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/numberOfPalettesTotal"/></xsl:call-template>
                <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/numberOfPalettesCommon"/></xsl:call-template>
                <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/numberOfPalettesEuro"/></xsl:call-template>
                <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/numberOfPalettesThermo"/></xsl:call-template>
            </xsl:if>
        </fo:block>
    </xsl:template>

    <!-- ============================== labels ============================== -->

    <!--
        One page per unit (a quad row, a row or a sticker). order names, slot by slot (left to right, top to
        bottom), which sticker of the unit goes there: '2143' puts the second sticker top left.
    -->
    <xsl:template name="stickers">
        <xsl:param name="master"/>
        <xsl:param name="units"/>
        <xsl:param name="order" select="'1'"/>
        <xsl:param name="cols" select="1"/>
        <xsl:param name="w"/>
        <xsl:param name="h"/>
        <xsl:call-template name="root">
            <xsl:with-param name="master" select="$master"/>
            <xsl:with-param name="content">
                <xsl:for-each select="$units">
                    <xsl:variable name="s" select="descendant-or-self::sticker"/>
                    <fo:block>
                        <xsl:if test="position() &gt; 1"><xsl:attribute name="break-before">page</xsl:attribute></xsl:if>
                        <xsl:call-template name="slot">
                            <xsl:with-param name="s" select="$s"/>
                            <xsl:with-param name="order" select="$order"/>
                            <xsl:with-param name="i" select="1"/>
                            <xsl:with-param name="cols" select="$cols"/>
                            <xsl:with-param name="w" select="$w"/>
                            <xsl:with-param name="h" select="$h"/>
                        </xsl:call-template>
                    </fo:block>
                </xsl:for-each>
            </xsl:with-param>
        </xsl:call-template>
    </xsl:template>

    <xsl:template name="slot">
        <xsl:param name="s"/>
        <xsl:param name="order"/>
        <xsl:param name="i"/>
        <xsl:param name="cols"/>
        <xsl:param name="w"/>
        <xsl:param name="h"/>
        <xsl:variable name="sticker" select="$s[number(substring($order, $i, 1))]"/>
        <xsl:if test="$sticker">
            <fo:block-container absolute-position="absolute" left="{(($i - 1) mod $cols) * $w + 3}mm"
                    top="{floor(($i - 1) div $cols) * $h + 3}mm" width="{$w - 6}mm" height="{$h - 6}mm">
                <fo:block-container reference-orientation="{$rot}">
                    <xsl:apply-templates select="$sticker"/>
                </fo:block-container>
            </fo:block-container>
        </xsl:if>
        <xsl:if test="$i &lt; string-length($order)">
            <xsl:call-template name="slot">
                <xsl:with-param name="s" select="$s"/>
                <xsl:with-param name="order" select="$order"/>
                <xsl:with-param name="i" select="$i + 1"/>
                <xsl:with-param name="cols" select="$cols"/>
                <xsl:with-param name="w" select="$w"/>
                <xsl:with-param name="h" select="$h"/>
            </xsl:call-template>
        </xsl:if>
    </xsl:template>

    <xsl:template match="sticker">
        <fo:table table-layout="fixed" width="100%">
            <fo:table-column column-width="proportional-column-width(1)"/>
            <fo:table-column column-width="12mm"/>
            <fo:table-body>
                <fo:table-row>
                    <fo:table-cell>
                        <xsl:call-template name="sticker-main"/>
                    </fo:table-cell>
                    <fo:table-cell text-align="end">
                        <xsl:if test="printSmallLabels = 'true'">
                            <fo:block>
                                <xsl:call-template name="barcode">
                                    <xsl:with-param name="type" select="'SLBL'"/>
                                    <xsl:with-param name="msg" select="trackingCode"/>
                                    <xsl:with-param name="w" select="'9mm'"/>
                                    <xsl:with-param name="h" select="'40mm'"/>
                                </xsl:call-template>
                            </fo:block>
                        </xsl:if>
                        <xsl:if test="printVerticalReference1 = 'true'">
                            <fo:block space-before="2mm">
                                <xsl:call-template name="barcode">
                                    <xsl:with-param name="type" select="'REF1'"/>
                                    <xsl:with-param name="msg" select="referenceNr1Barcode"/>
                                    <xsl:with-param name="w" select="'9mm'"/>
                                    <xsl:with-param name="h" select="'40mm'"/>
                                </xsl:call-template>
                            </fo:block>
                        </xsl:if>
                        <fo:block/>
                    </fo:table-cell>
                </fo:table-row>
            </fo:table-body>
        </fo:table>
    </xsl:template>

    <xsl:template name="sticker-main">
        <!-- licensee and parcel -->
        <fo:table table-layout="fixed" width="100%" border-bottom="0.3mm solid black">
            <fo:table-column column-width="proportional-column-width(3)"/>
            <fo:table-column column-width="proportional-column-width(2)"/>
            <fo:table-body>
                <fo:table-row>
                    <fo:table-cell>
                        <fo:block font-weight="bold" font-size="10pt">
                            <xsl:choose>
                                <xsl:when test="$rpt/printLicenseeLogoOnLabel = 'true'">
                                    <fo:external-graphic src="url('crimage://{$rpt/licenseeInfo/logoPathLabel}')" content-height="7mm"/>
                                </xsl:when>
                                <xsl:otherwise><xsl:value-of select="$rpt/licenseeInfo/name"/></xsl:otherwise>
                            </xsl:choose>
                            <xsl:text> </xsl:text><xsl:call-template name="demo"/>
                        </fo:block>
                    </fo:table-cell>
                    <fo:table-cell text-align="end">
                        <fo:block><xsl:value-of select="datum"/></fo:block>
                        <fo:block font-weight="bold" font-size="10pt"><xsl:value-of select="formattedPacketNumber"/></fo:block>
                    </fo:table-cell>
                </fo:table-row>
            </fo:table-body>
        </fo:table>
        <!-- sender -->
        <fo:block font-size="7pt" space-before="1mm">
            <xsl:value-of select="$rpt/lblSender"/><xsl:text>: </xsl:text>
            <xsl:choose>
                <xsl:when test="printSenderLogo = 'true'">
                    <fo:external-graphic src="url('logo://shipper')" content-height="8mm"/>
                </xsl:when>
                <xsl:otherwise>
                    <xsl:value-of select="concat(sender/name, ', ', sender/address, ', ',
                            sender/postalCode, ' ', sender/city, ', ', sender/countryCode, ', ',
                            sender/phone, ' ', senderContactPerson)"/>
                </xsl:otherwise>
            </xsl:choose>
        </fo:block>
        <!-- routing -->
        <xsl:if test="printRoutingLabel = 'true'">
            <fo:block font-size="14pt" font-weight="bold" border="0.3mm solid black" padding="0.5mm" space-before="1mm">
                <xsl:value-of select="concat(routingSourceCenterAbbr, ' - ', routingDestCountryAbbr, ' ',
                        routingDestCenterAbbr, ' ', routeNumber)"/>
                <xsl:if test="walkRouteNumber">
                    <xsl:value-of select="concat('  / ', walkRouteDestCenterAbbr, ' ', walkRouteNumber)"/>
                </xsl:if>
                <xsl:text> </xsl:text>
                <xsl:call-template name="barcode">
                    <xsl:with-param name="type" select="'RTI_SK'"/>
                    <xsl:with-param name="msg" select="routingBarCode"/>
                    <xsl:with-param name="w" select="'40mm'"/>
                    <xsl:with-param name="h" select="'6mm'"/>
                </xsl:call-template>
            </fo:block>
        </xsl:if>
        <!-- receiver with the multifunctional code beside it -->
        <fo:table table-layout="fixed" width="100%" space-before="1mm">
            <fo:table-column column-width="proportional-column-width(1)"/>
            <fo:table-column column-width="22mm"/>
            <fo:table-body>
                <fo:table-row>
                    <fo:table-cell>
                        <fo:block font-size="7pt">
                            <xsl:value-of select="$rpt/lblReceiver"/>
                            <xsl:if test="isRetoureParcel = 'true'">
                                <xsl:value-of select="concat(' - ', $rpt/lblReturnShipment)"/>
                            </xsl:if>
                        </fo:block>
                        <xsl:call-template name="address">
                            <xsl:with-param name="a" select="receiver"/>
                            <xsl:with-param name="size" select="'12pt'"/>
                        </xsl:call-template>
                        <xsl:if test="string(receiverContactPerson) != ''">
                            <fo:block><xsl:value-of select="concat($rpt/lblContactPersonShort, ': ', receiverContactPerson)"/></fo:block>
                        </xsl:if>
                    </fo:table-cell>
                    <fo:table-cell text-align="end">
                        <fo:block>
                            <xsl:call-template name="barcode">
                                <xsl:with-param name="type" select="'MUL'"/>
                                <xsl:with-param name="msg" select="multifunctionalCode"/>
                                <xsl:with-param name="w" select="'20mm'"/>
                                <xsl:with-param name="h" select="'20mm'"/>
                            </xsl:call-template>
                        </fo:block>
                        <fo:block>
                            <xsl:call-template name="barcode">
                                <xsl:with-param name="type" select="'PLZ'"/>
                                <xsl:with-param name="msg" select="receiver/postalCode"/>
                                <xsl:with-param name="w" select="'20mm'"/>
                                <xsl:with-param name="h" select="'6mm'"/>
                            </xsl:call-template>
                        </fo:block>
                    </fo:table-cell>
                </fo:table-row>
            </fo:table-body>
        </fo:table>
        <!-- services and remarks -->
        <fo:block font-size="10pt" font-weight="bold" space-before="1mm" border-top="0.3mm solid black">
            <xsl:value-of select="concat(servicesDescriptor, '   ', weight)"/>
        </fo:block>
        <fo:block font-size="7pt"><xsl:value-of select="concat($rpt/lblRemark, ': ', remark)"/></fo:block>
        <fo:block font-size="{$stickerFldDelyRemarkFontSize}" font-weight="{$stickerFldDelyRemarkFontWeight}">
            <xsl:value-of select="concat($rpt/lblDeliveryRemark, ': ', deliveryRemark)"/>
        </fo:block>
        <!-- references -->
        <xsl:call-template name="sticker-reference">
            <xsl:with-param name="n" select="1"/>
            <xsl:with-param name="label" select="$rpt/lblReferenceNr1Short"/>
            <xsl:with-param name="text" select="referenceNr1"/>
            <xsl:with-param name="code" select="referenceNr1Barcode"/>
        </xsl:call-template>
        <xsl:call-template name="sticker-reference">
            <xsl:with-param name="n" select="2"/>
            <xsl:with-param name="label" select="$rpt/lblReferenceNr2Short"/>
            <xsl:with-param name="text" select="referenceNr2"/>
            <xsl:with-param name="code" select="referenceNr2Barcode"/>
        </xsl:call-template>
        <xsl:call-template name="sticker-reference">
            <xsl:with-param name="n" select="3"/>
            <xsl:with-param name="label" select="$rpt/lblReferenceNr3Short"/>
            <xsl:with-param name="text" select="referenceNr3"/>
            <xsl:with-param name="code" select="referenceNr3Barcode"/>
        </xsl:call-template>
        <!-- tracking code -->
        <fo:block text-align="center" space-before="1mm">
            <xsl:call-template name="barcode">
                <xsl:with-param name="type" select="$trackingSticker"/>
                <xsl:with-param name="msg" select="trackingCode"/>
                <xsl:with-param name="w" select="'80mm'"/>
                <xsl:with-param name="h" select="'12mm'"/>
            </xsl:call-template>
        </fo:block>
        <fo:block text-align="center" font-size="11pt" font-weight="bold"><xsl:value-of select="trackingCode"/></fo:block>
    </xsl:template>

    <xsl:template name="sticker-reference">
        <xsl:param name="n"/>
        <xsl:param name="label"/>
        <xsl:param name="text"/>
        <xsl:param name="code"/>
        <xsl:if test="string($text) != ''">
            <fo:block font-size="7pt">
                <xsl:if test="$rpt/*[local-name() = concat('printStickerRef', $n, 'FldAsText')] = 'true'">
                    <xsl:value-of select="concat($label, ': ', $text, ' ')"/>
                </xsl:if>
                <xsl:if test="$rpt/*[local-name() = concat('printStickerRef', $n, 'FldAsBarcode')] = 'true'">
                    <xsl:call-template name="barcode">
                        <xsl:with-param name="type" select="'RREF1'"/>
                        <xsl:with-param name="msg" select="$code"/>
                        <xsl:with-param name="w" select="'45mm'"/>
                        <xsl:with-param name="h" select="'6mm'"/>
                    </xsl:call-template>
                </xsl:if>
            </fo:block>
        </xsl:if>
    </xsl:template>

    <!-- ============================== end-of-day report ============================== -->

    <xsl:template name="report">
        <xsl:call-template name="root">
            <xsl:with-param name="master" select="'RL'"/>
            <xsl:with-param name="content">
                <xsl:call-template name="header"><xsl:with-param name="title" select="$rpt/lblReportTitle"/></xsl:call-template>
                <xsl:if test="$rpt/shipmentsInfo/shipmentInfo">
                    <fo:table table-layout="fixed" width="100%" font-size="7pt">
                        <fo:table-column column-width="8mm"/>
                        <fo:table-column column-width="proportional-column-width(3)"/>
                        <fo:table-column column-width="proportional-column-width(2)"/>
                        <fo:table-column column-width="proportional-column-width(2)"/>
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-column column-width="49mm"/>
                        <fo:table-header font-weight="bold">
                            <fo:table-row>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblOrdinalNr"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblReceiver"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblReferenceNumbers"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblServices"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblCashOnDeliveryValue"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblInsuranceValue"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblParcelsNumbers"/></xsl:call-template>
                            </fo:table-row>
                        </fo:table-header>
                        <fo:table-body>
                            <xsl:for-each select="$rpt/shipmentsInfo/shipmentInfo">
                                <fo:table-row keep-together.within-page="always">
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="ordinalNr"/></xsl:call-template>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <xsl:call-template name="address"><xsl:with-param name="a" select="receiver"/></xsl:call-template>
                                        <fo:block><xsl:value-of select="contactPersonName"/></fo:block>
                                    </fo:table-cell>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <fo:block><xsl:value-of select="concat($rpt/lblReferenceNr1Short, ': ', referenceNr1)"/></fo:block>
                                        <fo:block>
                                            <xsl:call-template name="barcode">
                                                <xsl:with-param name="type" select="'RREF1'"/>
                                                <xsl:with-param name="msg" select="referenceNr1Barcode"/>
                                                <xsl:with-param name="w" select="'35mm'"/>
                                                <xsl:with-param name="h" select="'6mm'"/>
                                            </xsl:call-template>
                                        </fo:block>
                                        <fo:block><xsl:value-of select="concat($rpt/lblReferenceNr2Short, ': ', referenceNr2)"/></fo:block>
                                        <fo:block><xsl:value-of select="concat($rpt/lblReferenceNr3Short, ': ', referenceNr3)"/></fo:block>
                                        <fo:block><xsl:value-of select="concat($rpt/lblRemark, ': ', remark)"/></fo:block>
                                    </fo:table-cell>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <fo:block font-weight="bold"><xsl:value-of select="servicesDescriptor"/></fo:block>
                                        <xsl:for-each select="service[enabled = 'true']">
                                            <fo:block><xsl:value-of select="name"/></fo:block>
                                        </xsl:for-each>
                                        <fo:block><xsl:value-of select="concat(billBaseType, ': ', billBaseValue)"/></fo:block>
                                        <fo:block><xsl:value-of select="weight"/></fo:block>
                                    </fo:table-cell>
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="cashOnDeliveryValue"/></xsl:call-template>
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="insuranceValue"/></xsl:call-template>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <fo:block><xsl:value-of select="concat($rpt/lblParcelNumber, ': ', numberOfParcels)"/></fo:block>
                                        <xsl:call-template name="parcels"><xsl:with-param name="s" select="."/></xsl:call-template>
                                    </fo:table-cell>
                                </fo:table-row>
                            </xsl:for-each>
                        </fo:table-body>
                    </fo:table>
                </xsl:if>
                <xsl:if test="$rpt/documentSectionLast = 'true'">
                    <xsl:call-template name="totals"/>
                    <fo:block space-before="3mm">
                        <xsl:for-each select="$rpt/cifPart">
                            <xsl:call-template name="barcode">
                                <xsl:with-param name="type" select="'MUL'"/>
                                <xsl:with-param name="msg" select="."/>
                                <xsl:with-param name="w" select="'40mm'"/>
                                <xsl:with-param name="h" select="'40mm'"/>
                            </xsl:call-template>
                            <xsl:text> </xsl:text>
                        </xsl:for-each>
                    </fo:block>
                    <xsl:call-template name="signatures"/>
                </xsl:if>
            </xsl:with-param>
        </xsl:call-template>
    </xsl:template>

    <!-- ============================== delivery list ============================== -->

    <xsl:template name="delivery-list">
        <xsl:call-template name="root">
            <xsl:with-param name="master" select="'RP'"/>
            <xsl:with-param name="content">
                <xsl:call-template name="header"><xsl:with-param name="title" select="$rpt/lblDeliveryListReportTitle"/></xsl:call-template>
                <fo:block space-after="2mm">
                    <xsl:if test="$rpt/printVehicleInfo = 'true'">
                        <xsl:value-of select="concat($rpt/lblCourier, ': ', $rpt/vehicleInfo, '   ')"/>
                    </xsl:if>
                    <xsl:value-of select="$rpt/lblDeliveryListReportReference"/><xsl:text> </xsl:text>
                    <xsl:call-template name="barcode">
                        <xsl:with-param name="type" select="'D2REF1'"/>
                        <xsl:with-param name="msg" select="$rpt/lblDeliveryListReportReference"/>
                        <xsl:with-param name="w" select="'45mm'"/>
                    </xsl:call-template>
                </fo:block>
                <xsl:if test="$rpt/shipmentsInfo/shipmentInfo">
                    <fo:table table-layout="fixed" width="100%" font-size="7pt">
                        <fo:table-column column-width="8mm"/>
                        <fo:table-column column-width="proportional-column-width(3)"/>
                        <fo:table-column column-width="49mm"/>
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-column column-width="proportional-column-width(2)"/>
                        <fo:table-header font-weight="bold">
                            <fo:table-row>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblOrdinalNr"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblReceiver"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblParcelsNumbers"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblCashOnDeliveryValue"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblShipmentReceivedProperly"/></xsl:call-template>
                            </fo:table-row>
                        </fo:table-header>
                        <fo:table-body>
                            <xsl:for-each select="$rpt/shipmentsInfo/shipmentInfo">
                                <fo:table-row keep-together.within-page="always">
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="ordinalNr"/></xsl:call-template>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <xsl:call-template name="address"><xsl:with-param name="a" select="receiver"/></xsl:call-template>
                                        <fo:block><xsl:value-of select="concat($rpt/lblRemark, ': ', remark)"/></fo:block>
                                    </fo:table-cell>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <fo:block><xsl:value-of select="concat($rpt/lblNumberOfParcelsShort, ': ', numberOfParcels)"/></fo:block>
                                        <xsl:call-template name="parcels">
                                            <xsl:with-param name="s" select="."/>
                                            <xsl:with-param name="barcodes" select="not($rpt/printDelyListWithoutBarcodes = 'true')"/>
                                        </xsl:call-template>
                                    </fo:table-cell>
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="cashOnDeliveryValue"/></xsl:call-template>
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="''"/></xsl:call-template>
                                </fo:table-row>
                            </xsl:for-each>
                        </fo:table-body>
                    </fo:table>
                </xsl:if>
                <xsl:if test="$rpt/documentSectionLast = 'true'">
                    <xsl:call-template name="totals"/>
                    <xsl:call-template name="signatures"/>
                </xsl:if>
            </xsl:with-param>
        </xsl:call-template>
    </xsl:template>

    <!-- ============================== mini report ============================== -->

    <xsl:template name="mini-report">
        <xsl:call-template name="root">
            <xsl:with-param name="master" select="'RP'"/>
            <xsl:with-param name="content">
                <xsl:call-template name="header"><xsl:with-param name="title" select="$rpt/lblMiniReportTitle"/></xsl:call-template>
                <xsl:if test="$rpt/shipmentsInfo/shipmentInfo">
                    <fo:table table-layout="fixed" width="100%" font-size="7pt">
                        <fo:table-column column-width="8mm"/>
                        <fo:table-column column-width="proportional-column-width(3)"/>
                        <fo:table-column column-width="49mm"/>
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-header font-weight="bold">
                            <fo:table-row>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblOrdinalNr"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblReceiver"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblParcelsNumbers"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblNumberOfParcelsShort"/></xsl:call-template>
                                <xsl:call-template name="cell"><xsl:with-param name="text" select="$rpt/lblCashOnDeliveryValue"/></xsl:call-template>
                            </fo:table-row>
                        </fo:table-header>
                        <fo:table-body>
                            <xsl:for-each select="$rpt/shipmentsInfo/shipmentInfo">
                                <fo:table-row keep-together.within-page="always">
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="ordinalNr"/></xsl:call-template>
                                    <xsl:call-template name="cell">
                                        <xsl:with-param name="text" select="concat(receiver/name, ', ', receiver/postalCode, ' ', receiver/city)"/>
                                    </xsl:call-template>
                                    <fo:table-cell border="0.2mm solid black" padding="0.7mm">
                                        <fo:block font-weight="bold"><xsl:value-of select="formattedTrackingCode"/></fo:block>
                                        <xsl:call-template name="parcels">
                                            <xsl:with-param name="s" select="."/>
                                            <xsl:with-param name="barcodes" select="not($rpt/printMiniReportWithoutBarcodes = 'true')"/>
                                        </xsl:call-template>
                                    </fo:table-cell>
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="numberOfParcels"/></xsl:call-template>
                                    <xsl:call-template name="cell"><xsl:with-param name="text" select="cashOnDeliveryValue"/></xsl:call-template>
                                </fo:table-row>
                            </xsl:for-each>
                        </fo:table-body>
                    </fo:table>
                </xsl:if>
                <xsl:if test="$rpt/documentSectionLast = 'true'">
                    <xsl:call-template name="totals"/>
                </xsl:if>
            </xsl:with-param>
        </xsl:call-template>
    </xsl:template>

    <!-- ============================== protocols ============================== -->

    <xsl:template name="info">
        <xsl:param name="i"/>
        <fo:block space-before="3mm" keep-together.within-page="always">
            <xsl:call-template name="address"><xsl:with-param name="a" select="$i"/></xsl:call-template>
            <xsl:for-each select="$i/accountType | $i/contactPerson | $i/email | $i/httpAddress
                    | $i/cargoNetID | $i/uniqueServerUID | $i/shortDescription">
                <xsl:if test="string(.) != ''"><fo:block><xsl:value-of select="."/></fo:block></xsl:if>
            </xsl:for-each>
        </fo:block>
    </xsl:template>

    <xsl:template name="install-protocol">
        <xsl:call-template name="root">
            <xsl:with-param name="master" select="'RP'"/>
            <xsl:with-param name="content">
                <fo:block font-size="14pt" font-weight="bold" space-after="2mm">
                    <xsl:value-of select="$rpt/expeditInfo/name"/> - Installation protocol <xsl:call-template name="demo"/>
                </fo:block>
                <xsl:call-template name="pair"><xsl:with-param name="p" select="$rpt/datum"/></xsl:call-template>
                <xsl:call-template name="info"><xsl:with-param name="i" select="$rpt/registeredCustomerInfo"/></xsl:call-template>
                <xsl:call-template name="info"><xsl:with-param name="i" select="$rpt/licenseeInfo"/></xsl:call-template>
                <xsl:call-template name="info"><xsl:with-param name="i" select="$rpt/expeditInfo"/></xsl:call-template>
                <xsl:if test="string($rpt/resellerInfo/resellerID) != ''">
                    <fo:block space-before="3mm">
                        <xsl:for-each select="$rpt/resellerInfo/*">
                            <xsl:if test="string(.) != ''"><fo:block><xsl:value-of select="."/></fo:block></xsl:if>
                        </xsl:for-each>
                    </fo:block>
                </xsl:if>
                <fo:block space-before="5mm" font-weight="bold"><xsl:value-of select="$rpt/lblParcelsNumbers"/></fo:block>
                <xsl:for-each select="$rpt/shipmentsInfo/shipmentInfo">
                    <xsl:call-template name="parcels"><xsl:with-param name="s" select="."/></xsl:call-template>
                </xsl:for-each>
                <xsl:call-template name="signatures"/>
            </xsl:with-param>
        </xsl:call-template>
    </xsl:template>

    <xsl:template name="medical-transport-protocol">
        <xsl:call-template name="root">
            <xsl:with-param name="master" select="'RP'"/>
            <xsl:with-param name="content">
                <xsl:call-template name="header"><xsl:with-param name="title" select="'Medical transport protocol'"/></xsl:call-template>
                <xsl:for-each select="$rpt/shipmentsInfo/shipmentInfo">
                    <fo:table table-layout="fixed" width="100%" space-before="3mm" border="0.2mm solid black" keep-together.within-page="always">
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-column column-width="proportional-column-width(1)"/>
                        <fo:table-body>
                            <fo:table-row>
                                <fo:table-cell padding="1mm">
                                    <fo:block font-size="7pt"><xsl:value-of select="concat(ordinalNr, '. ', $rpt/lblReceiver)"/></fo:block>
                                    <xsl:call-template name="address"><xsl:with-param name="a" select="receiver"/></xsl:call-template>
                                    <fo:block><xsl:value-of select="concat($rpt/lblRemark, ': ', remark)"/></fo:block>
                                    <fo:block><xsl:value-of select="concat($rpt/lblServices, ': ', servicesDescriptor)"/></fo:block>
                                    <fo:block><xsl:value-of select="concat($rpt/lblReferenceNr1Short, ': ', referenceNr1)"/></fo:block>
                                </fo:table-cell>
                                <fo:table-cell padding="1mm">
                                    <fo:block font-weight="bold"><xsl:value-of select="formattedTrackingCode"/></fo:block>
                                    <fo:block><xsl:value-of select="concat($rpt/lblNumberOfParcelsShort, ': ', numberOfParcels, '   ', weight)"/></fo:block>
                                    <xsl:call-template name="parcels"><xsl:with-param name="s" select="."/></xsl:call-template>
                                    <fo:block space-before="6mm">______________________________</fo:block>
                                    <fo:block><xsl:value-of select="$rpt/lblShipmentReceivedProperly"/></fo:block>
                                </fo:table-cell>
                            </fo:table-row>
                        </fo:table-body>
                    </fo:table>
                </xsl:for-each>
                <xsl:call-template name="signatures"/>
            </xsl:with-param>
        </xsl:call-template>
    </xsl:template>
</xsl:stylesheet>
