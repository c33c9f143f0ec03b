/*
 * Keeps two static tables: one maps MATLAB class names to menu information, and the other maps
 * class names to another class whose menu they share. Registration stores { label, items,
 * callbacks } for each class, or a link from a new class to an established one.
 * getClassMenuInformation follows the links to the last name in the chain and returns that name's
 * menu information, or null. Hashtable rejects null keys and values, so registering with a null
 * name or label throws NullPointerException.
 */
package com.mathworks.ide.workspace;

import java.util.Hashtable;

public class MatlabObjectMenuRegistry {
    private static Hashtable sClassToMenuInfo = new Hashtable();
    private static Hashtable sClassToClass = new Hashtable();

    private MatlabObjectMenuRegistry() { }

    public static void registerClassMenuInformation(
        String  className,
        String  menuLabel,
        String  menuItems[],
        String  menuCallbacks[]) {

        Object info[] = { menuLabel, menuItems, menuCallbacks };
        sClassToMenuInfo.put(className, info);
    }

    public static void registerClassMenuInformation(
        String  classNames[],
        String  menuLabel,
        String  menuItems[],
        String  menuCallbacks[]) {

	for (int i = 0; i < classNames.length; i++) {
            registerClassMenuInformation(classNames[i],
                menuLabel, menuItems, menuCallbacks);
	}
    }

    public static void registerSimilarClassMenu(
        String  classNameNewInstance,
        String  classNameEstablishedInstance) {

        sClassToClass.put(classNameNewInstance, classNameEstablishedInstance);
    }

    public static void registerSimilarClassMenu(
        String  classNamesNewInstance[],
        String  classNameEstablishedInstance) {

	for (int i = 0; i < classNamesNewInstance.length; i++) {
            registerSimilarClassMenu(classNamesNewInstance[i],
                classNameEstablishedInstance);
	}
    }

    /**
     * Follows links until a name has none; for example, with A to B and B to C, asking for A reads
     * C's menu information after three lookups.
     */
    static Object getClassMenuInformation(
        String  className) {

        // follow the chain of similar classes, giving up after 100 links
        String classNameNow = null, classNameNext = className;
        int connections = 0;

        while ((classNameNext != null) && (connections < 100)) {
            classNameNow = classNameNext;
            classNameNext = (String) sClassToClass.get(classNameNow);
            connections++;
        }

        // A cycle such as A to B to A never ends the loop, so it stops at 100 lookups and returns
        // null.
        if (connections == 100)
            return null;

        Object classMenuInformation = sClassToMenuInfo.get(classNameNow);

        // null if nothing is registered for the class
        return classMenuInformation;
    }

    /**
     * Removes only this name's own entries; other names linked to it still resolve to this name
     * and then find no menu.
     */
    public static void unregisterClassMenu(String className) {
        if (sClassToMenuInfo.containsKey(className))
            sClassToMenuInfo.remove(className);

        if (sClassToClass.containsKey(className))
            sClassToClass.remove(className);
    }
}
