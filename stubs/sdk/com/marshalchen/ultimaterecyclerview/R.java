/*
 * Stand-in for the R class that an Android build generates for the UltimateRecyclerView library
 * from its resources. This build compiles no library resources, so it holds only the id that the
 * library's view holder looks up, with a value that no resource of the app uses.
 */
package com.marshalchen.ultimaterecyclerview;

public final class R {
    public static final class id {
        public static final int recyclerview_swipe = 0x7f0c0187;
    }
}
