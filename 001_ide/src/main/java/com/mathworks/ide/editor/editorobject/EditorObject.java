/*
 * Keeps one EditorObject as a parent node in ObjectRegistry and rebuilds its children to mirror
 * the editor's open documents. The static block creates and registers the singleton when the class
 * loads. Each refresh call then replaces every child inside one registry transaction. finish
 * removes the children and then the node itself.
 */
package com.mathworks.ide.editor.editorobject;

import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.EditorViewContainer;
import com.mathworks.services.ObjectRegistry;

import java.util.Vector;

public class EditorObject
{
    private static EditorObject sEditorObject;

    /**
     * At class initialization the static field still holds its default null, so this block creates
     * and registers exactly one instance.
     */
    static
    {
        if (sEditorObject == null)
        {
            sEditorObject = new EditorObject();

            ObjectRegistry.getRegistry().register(sEditorObject,
                                                  null,
                                                  -1,
                                                  null,
                                                  true);
        }
    }

    /**
     * Steps run in order begin, unregister, register, end, all under one transaction id. Each open
     * document must be an EditorViewContainer or the cast throws; no open documents registers an
     * empty array.
     */
    public static void refresh()
    {
        int transactionId = ObjectRegistry.getRegistry().beginTransaction();

        ObjectRegistry.getRegistry().unregisterChildren(sEditorObject, transactionId);

        Vector openDocuments = EditorApplication.getOpenDocuments();

        Object objects[] = new Object[openDocuments.size()];

        for (int i = 0; i < openDocuments.size(); i++)
        {
            objects[i] = new EditorEntry(((EditorViewContainer)openDocuments.elementAt(i)).getLongName());
        }

        ObjectRegistry.getRegistry().register(objects,
                                                sEditorObject,
                                                -1,
                                                null,
                                                false,
                                                transactionId);

        ObjectRegistry.getRegistry().endTransaction(transactionId);
    }

    /**
     * Children are unregistered before the node itself, the reverse of how refresh attaches them.
     */
    public void finish()
    {
        ObjectRegistry.getRegistry().unregisterChildren(this);
        ObjectRegistry.getRegistry().unregister(this);
    }
}
