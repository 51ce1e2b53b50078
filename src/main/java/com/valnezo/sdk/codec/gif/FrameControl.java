package com.valnezo.sdk.codec.gif;

/**
 * 单独定义循环控制信息的类
 *
 */
public final class FrameControl {

    /**
     * Indicates the way in which the graphic is to be treated after being
     * displayed.当前图片在渲染到当前帧后，如何处理
     */
    public static enum DisposalMethod {
        /** 0 - No disposal specified. */
        NOT_SPECIFIED(0),
        /**
         * 1 - Do not dispose.
         */
        DO_NOT_DISPOSE(1),
        /**
         * 2 - Restore to background colour.
         */
        RESTORE_TO_BACKGROUND_COLOR(2),
        /**
         * 3 - Restore to previous.
         */
        RESTORE_TO_PREVIOUS(3);

        /**
         * code is the disposal value used in the graphic control block packed field.
         */
        private int code;

        /**
         * Clones the enumeration values.
         *
         * @return A new array of {@link FrameControl.DisposalMethod
         *         DisposalMethod},
         *         containing all of the elements of this enumeration.
         */
        public static DisposalMethod[] cloneValues() {
            return DisposalMethod.values().clone();
        }

        DisposalMethod(int code) {
            this.code = code;
        }

        /**
         * Returns the disposal method specified by a particular value used
         * in a Graphic Control Extension.返回处理方案
         *
         * @param code Disposal method code.
         * @return The corresponding disposal method.
         */
        public static DisposalMethod fromCode(int code) {
            // Codes 0 and 4-7 all map to NOT_SPECIFIED, so any 3-bit value gives a method.
            switch (code) {
                case 1:
                    return DO_NOT_DISPOSE;
                case 2:
                    return RESTORE_TO_BACKGROUND_COLOR;
                case 3:
                    return RESTORE_TO_PREVIOUS;
                default:
                    return NOT_SPECIFIED;
            }
        }

        /**
         * @return A code used in the Graphic Control Extension.对应上面定义的枚举Code
         */
        public final int getCode() {
            return code;
        }

        public final int getValue() {
            return code;
        }

        public static DisposalMethod fromValue(int value) {
            return fromCode(value);
        }
    }

    /**
     * GifSplitter fills these public fields while parsing, and one instance applies only to the
     * next image.
     */
    public int delay;//画面过渡时延，单位为 1/100 秒
    public DisposalMethod disposal;//画面处理方案
    public int transparentIndex;//透明颜色索引，-1 表示没有透明色
    public boolean hasTransparency;//控制字节中 0x02 位的标志
}
