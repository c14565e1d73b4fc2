/*
 * Maps each sticker print format to a preview image and to the XSL template file that lays it out.
 * It also keeps the list of formats offered to the user. A single lazily created instance fills
 * both the map and the list in its constructor, so the list reflects the workspace customer
 * configuration at that moment. The index methods translate between a format and its position in
 * that list.
 */
package rs.cynelin.expedit.common.gui.print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;

public class StickerTemplateDescriptor {

	/**
	 * Created on the first getInstance call and never rebuilt, so the offered list is never
	 * recomputed.
	 */
	private static StickerTemplateDescriptor INSTANCE = null;
	private final Map<EPrintStickersFormat,Pair<EExpeditImage,String>> m_map = new HashMap<EPrintStickersFormat, Pair<EExpeditImage,String>>();
	private final List<EPrintStickersFormat> m_printStickersFormats = new ArrayList<EPrintStickersFormat>();
	
	private StickerTemplateDescriptor() {
		m_map.put(
				EPrintStickersFormat.A4, 
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A4_1234, "Sticker_A4_Landscape_2x2_1234.xsl")
		);
		m_map.put(
				EPrintStickersFormat.A4_2143, 
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A4_2143, "Sticker_A4_Landscape_2x2_2143.xsl")
		);
		m_map.put(
				EPrintStickersFormat.A4_3412, 
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A4_3412, "Sticker_A4_Landscape_2x2_3412.xsl")
		);
		m_map.put(
				EPrintStickersFormat.A4_4321, 
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A4_4321, "Sticker_A4_Landscape_2x2_4321.xsl")
		);
		m_map.put(
				EPrintStickersFormat.A5,
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A5_12, "Sticker_A5_Portrait_2x1_12.xsl")
		);
		m_map.put(
				EPrintStickersFormat.A5_21,
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A5_21, "Sticker_A5_Portrait_2x1_21.xsl")
		);
		m_map.put(
				EPrintStickersFormat.A6, 
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A6, "Sticker_A6_Landscape_1x1.xsl")
		);
		// Reuses the A6 preview image but has its own template.
		m_map.put(
				EPrintStickersFormat.CUSTOM_149x98,
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_A6, "Sticker_Custom_149x98_Landscape_1x1.xsl")
		);
		m_map.put(
				EPrintStickersFormat.MOBILE48,
				new MutablePair<EExpeditImage, String>(EExpeditImage.STICKER_MOBILE, "Sticker_Mobile_Portrait_1x1.xsl")
		);
		// The list follows the order of the enum's values(); MOBILE48 keeps its map entry but is
		// never offered.
		for (EPrintStickersFormat field : EPrintStickersFormat.values()) {
			if (EPrintStickersFormat.MOBILE48.equals(field)) {
				continue;
			}
			// For a workspace configured for neither customer, A4, A5 and A6 remain, while
			// A4_2143, A4_3412, A4_4321, A5_21 and CUSTOM_149x98 are dropped.
			if (!(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || 
					WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))) {
				if (EPrintStickersFormat.A4_2143.equals(field) ||
					EPrintStickersFormat.A4_3412.equals(field) ||
					EPrintStickersFormat.A4_4321.equals(field) ||
					EPrintStickersFormat.A5_21.equals(field)
				) {
					continue;
				}
			}
			// Offered only for SPS_SLOVAKIA workspaces.
			if (EPrintStickersFormat.CUSTOM_149x98.equals(field)) {
				if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					continue;
				}
			}
			this.m_printStickersFormats.add(field);
		}
	}
	
	public static synchronized StickerTemplateDescriptor getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new StickerTemplateDescriptor();
		}
		return INSTANCE;
	}
	
	/**
	 * Returns null for a format without a map entry, including null, since HashMap accepts a null
	 * key lookup.
	 */
	public EExpeditImage getImage(final EPrintStickersFormat stickersFormat) {
		Pair<EExpeditImage,String> pair = m_map.get(stickersFormat);
		return pair == null ? null : pair.getLeft();
	}
	
	public EExpeditImage getImage(final String stickersFormat) {
		EPrintStickersFormat format = EPrintStickersFormat.getValueOfSafely(stickersFormat);
		return getImage(format);
	}
	
	public String getTemplateName(final EPrintStickersFormat stickersFormat) {
		Pair<EExpeditImage,String> pair = m_map.get(stickersFormat);
		return pair == null ? null : pair.getRight();
	}
	
	public String getTemplateName(final String stickersFormat) {
		EPrintStickersFormat format =  EPrintStickersFormat.getValueOfSafely(stickersFormat);
		return getTemplateName(format);
	}

	/**
	 * Returns a new array on each call, so changing it does not affect the stored list.
	 */
	public EPrintStickersFormat[] getPrintStickersFormats() {
		return m_printStickersFormats.toArray(new EPrintStickersFormat[m_printStickersFormats.size()]);
	}
	
	/**
	 * Enum constants are singletons, so == is a valid comparison, and -1 means the format is not
	 * offered. If the list were [A4, A5, A6], A6 would give 2.
	 */
	public int getPrintStickersFormatsIndex(final EPrintStickersFormat format) {
		for (int i = 0; i < m_printStickersFormats.size(); i++) {
			if (m_printStickersFormats.get(i) == format) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of getPrintStickersFormatsIndex; indexes outside 0..size-1 give null instead of
	 * throwing.
	 */
	public EPrintStickersFormat getPrintStickersFormatForIndex(int index) {
		if ((index < 0) || (index >= m_printStickersFormats.size())) {
			return null;
		}
		return m_printStickersFormats.get(index);
	}
}
