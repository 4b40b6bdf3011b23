/*
 * Keeps the EditorFragment it was built with and can be passed wherever an IconClickListener is
 * expected.
 */
package app.list;

import app.dictionary.EditorFragment;

import layout.IconClickListener;

/**
 * Ties the entry editor's text fields to the editor, whose speech engine the fields' speak icon
 * uses.
 */
public final class EditorHolder implements IconClickListener {
    public final EditorFragment fragment;

    public EditorHolder(EditorFragment fragment) {
        this.fragment = fragment;
    }
}
