/*
 * Carries the outcome of a fence check from LocationCheck to its listener: the fence id and a
 * DataInfo whose type says inside or outside. Both values are fixed once built.
 */
package com.miui.presale.fence;

/**
 * Result of one fence check: which fence was checked and whether the phone is inside it.
 */
public class FenceInfo {
    /**
     * The store fence: the place where the phone took its first location fix.
     */
    public static final int FENCE_STORE = 200;

    private final int fenceId;
    private final DataInfo dataInfo;

    public FenceInfo(int fenceId, DataInfo dataInfo) {
        this.fenceId = fenceId;
        this.dataInfo = dataInfo;
    }

    public int getFenceId() {
        return fenceId;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public static class DataInfo {
        /** Inside the fence. */
        public static final int TYPE_SECURITY = 0;
        /** Outside the fence: the phone has left the store. */
        public static final int TYPE_NOT_SECURITY = 1;

        /**
         * TYPE_SECURITY or TYPE_NOT_SECURITY as LocationCheck sets it; the constructor does not
         * check the value.
         */
        private final int type;

        public DataInfo(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
