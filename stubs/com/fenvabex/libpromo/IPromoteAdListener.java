// Stand-in for the cross-promotion ads library (an ad service outside this project): what a
// promotion ad tells the app.
package com.fenvabex.libpromo;

public interface IPromoteAdListener {
    void onShown();

    void onClose();

    void onClick();

    /** Does nothing; subclass it to hear only some of the events. */
    class PromoteAdDefaultListener implements IPromoteAdListener {
        @Override
        public void onShown() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onClick() {
        }
    }
}
