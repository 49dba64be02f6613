package wizz.taxi.wizzcustomer.flowview.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Life cycle of a screen shown in the map screen's flow view holder.
 */
public interface IFlowView {

    void onCreate(Activity activity);

    void onCreateView();

    void onDestroyView();

    void onDestroy();

    ViewGroup getMainFlowView();

    /**
     * Builds the root view that onCreateView places in the holder.
     */
    ViewGroup createMainFlowView();

    /**
     * One of FlowView.FlowViewType.
     */
    int createFlowViewType();

    /**
     * Leaves this flow view backwards. Does nothing unless a flow view overrides it.
     */
    default void previousFlowView() {
    }

    /**
     * Leaves this flow view forwards. Does nothing unless a flow view overrides it.
     */
    default void nextFlowView() {
    }
}
