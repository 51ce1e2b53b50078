package com.ixdetec.bqmmsdk.resourceutil;

/**
 * Colours used when the host defines none; read by name through ResourceHelper.getDefaultColor.
 */
public final class DefaultResValues {

	public static final int DEFAULT_COLOR_BQMM_MESSAGE_TIP_BACKGROUND_COLOR = 0xFFF2F2F2;
	public static final int DEFAULT_COLOR_BQMM_MESSAGE_TIP_TEXT_COLOR_1 = 0xFF666666;
	public static final int DEFAULT_COLOR_BQMM_MESSAGE_TIP_TEXT_COLOR_2 = 0xFF4A9CF5;
}
