/*
 * Holds one rename pair, the name before and after, in JavaFX string properties so table cells can
 * show them. PropertyValueFactory finds no oldNameProperty or newNameProperty method, so it reads
 * the getters. toString joins the pair with an arrow.
 */
package com.seldaza;

import javafx.beans.property.SimpleStringProperty;

public class FileName {

    private final SimpleStringProperty oldName = new SimpleStringProperty("");
    private final SimpleStringProperty newName = new SimpleStringProperty("");

    public FileName(String _oldName, String _newName) {
        setNewName(_newName);
        setOldName(_oldName);
    }

    public final void setOldName(String _oldName) {
        this.oldName.set(_oldName);
    }

    public final String getOldName() {
        return oldName.get();
    }

    public final void setNewName(String _newName) {
        this.newName.set(_newName);
    }

    public final String getNewName() {
        return newName.get();
    }

    @Override
    public String toString() {
        return getOldName() + " -> " + getNewName();
    }
}
