// Stand-in for the LeanCloud Android SDK's AVSaveOption: fetchWhenSave fills the object with the saved row.
package com.avos.avoscloud;

public class AVSaveOption {
    boolean fetchWhenSave;

    public AVSaveOption setFetchWhenSave(boolean fetch) {
        fetchWhenSave = fetch;
        return this;
    }
}
