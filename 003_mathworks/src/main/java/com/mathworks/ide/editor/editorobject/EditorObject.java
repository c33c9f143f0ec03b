package com.mathworks.ide.editor.editorobject;

import com.mathworks.ide.editor.IDEEditor;
import com.mathworks.services.ObjectRegistry;

/**
 * Object registry for the editor.
 */
public class EditorObject {

    // Create default editor object access path.
    private static EditorObject sEditorObject;

    static {
        // Runs once when the class loads. The singleton is registered as a root with no parent.
        if (sEditorObject == null) {
            sEditorObject = new EditorObject();
            ObjectRegistry.getRegistry().register(sEditorObject, null, -1, null, true);
        }
    }

    // Re-register an entry for each open document.
    public static void refresh() {

        // Unregister first.
        int transaction = ObjectRegistry.getRegistry().beginTransaction();
        // Old children are removed and the current list is registered in one transaction, so each
        // refresh replaces the previous set.
        ObjectRegistry.getRegistry().unregisterChildren(sEditorObject, transaction);

        // Register available editor objects.
        String[] nms = IDEEditor.getOpenDocumentNames();
        Object[] eds = new Object[nms.length];
        for (int i = 0; i < nms.length; i++) {
            eds[i] = new EditorEntry(nms[i]);
        }
        ObjectRegistry.getRegistry().register(eds, sEditorObject, -1, null, false, transaction);
        ObjectRegistry.getRegistry().endTransaction(transaction);
    }


    // When closing the editor
    public void finish() {
        // Children are unregistered before the object itself.
        ObjectRegistry.getRegistry().unregisterChildren(this);
        ObjectRegistry.getRegistry().unregister(this);
    }

}
