/*
 * Runnable that rebuilds the activity's options menu and, for mode 2, also re-runs the current
 * adapter's filter with a null constraint.
 */
package de.torratix.rcp.android.browse;

class RefreshMenuRunnable implements Runnable {

    final LibraryFragment owner;
    final int mode;

    RefreshMenuRunnable(LibraryFragment libraryFragment, int mode) {
        owner = libraryFragment;
        this.mode = mode;
    }

    @Override
    public void run() {
        // requireActivity throws IllegalStateException if the fragment is no longer attached.
        owner.requireActivity().invalidateOptionsMenu();
        if (mode == 2) {
            owner.currentAdapter.getFilter().filter(null);
        }
    }

}
