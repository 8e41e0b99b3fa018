/*
 * Declares TipType, the tip states available to this MonitorFragment list screen.
 */
package com.dralatro.fragment;

public class ClassifyQueryListFragment extends MonitorFragment {

    enum TipType {
        NO_TIP, NO_DATA, NO_NETWORK, LIST_LOADING, METADATA_LOADING,
        LIST_REQUEST_TRY_AGAIN, METADATA_REQUEST_TRY_AGAIN
    }
}
