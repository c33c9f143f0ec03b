/*
 * Groups property changer panels by key so that one call can reach all of them, and stands in as
 * their broker. Each key maps to a Vector of changers, so several panels may share one key. Calls
 * like initialize and setHandle fan out to every stored changer. Calls that panels make upward,
 * such as status text, property changes and handle lookups, are forwarded to an outer broker when
 * one is set and are otherwise dropped. insert makes this list the panel's broker, so messages
 * from the panel flow through here to the outer broker.
 */
package com.mathworks.page.propertyeditor;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyPair;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keys are changer keys and values are Vectors of PropertyChanger; every value reaching the
 * iteration loops below is assumed to be a Vector.
 */
public class PropertyChangerList extends Hashtable implements PropertyChangerBroker {
   private PropertyChangerBroker fBroker;
   /**
    * Changer that initializeExclude skips, compared by identity; null means nothing is skipped.
    */
   private PropertyChanger       fExcludeItem;

   public PropertyChangerList() {
      super();
   }
   public PropertyChangerList(PropEditGroup iViewPanel) {
      super();
   }
   public PropertyChangerBroker getBroker() {
      return fBroker;
   }
   public void setBroker(PropertyChangerBroker iBroker) {
      fBroker = iBroker;
   }
   /**
    * Setting the broker before storing the panel means anything the panel reports is routed
    * through this list from the moment it is registered.
    */
   public void insert(PropertyChanger iPanel) {
      iPanel.setBroker(this);
      put(iPanel);
   }
   /**
    * Clears the panel's broker, then removes the whole entry for the panel's key, including any
    * other changers stored under that key.
    */
   public void uninsert(PropertyChanger iPanel) {
     iPanel.setBroker(null);
     remove(iPanel);
   }
   public void setExcludeItem(PropertyChanger iPanel) {
     fExcludeItem = iPanel;
   }
   /**
    * Appends to the existing Vector for the key, or starts a new one. Putting the same panel twice
    * under one key stores it twice. Re-putting the same Vector is harmless and covers the newly
    * created case.
    */
   public void put(String iKey, PropertyChanger iPanel) {
      Vector changers = (Vector)get(iKey);
      if (changers == null) {
         changers = new Vector();
      }
      changers.addElement(iPanel);
      super.put(iKey, changers);
   }
   public void put(PropertyChanger iPanel) {
      put(iPanel.getPropertyChangerListKey(), iPanel);
   }
   /**
    * Registers one panel under several keys. For keys {"A","B"}, the panel appears in both the "A"
    * and the "B" Vector.
    */
   public void put(String[] iKeys, PropertyChanger iPanel) {
      for (int i = 0 ; i < iKeys.length ; i++) {
         put(iKeys[i], iPanel);
      }
   }
   public void remove(PropertyChanger iPanel) {
      remove(iPanel.getPropertyChangerListKey());
   }
   /**
    * Copies the Vector into a new array in insertion order, so callers can't change the stored
    * list. An unknown key yields an empty array, never null.
    */
   public PropertyChanger[] getChangers(String iKey) {
      if (containsKey(iKey)) {
         Vector changers = (Vector)get(iKey);
         Enumeration changersEnum = changers.elements();
         PropertyChanger[] theChangers = new PropertyChanger[changers.size()];
         int i = 0;
         while (changersEnum.hasMoreElements()) {
            theChangers[i] = (PropertyChanger)changersEnum.nextElement();
            i++;
         }
         return theChangers;
      }
      else {
         return new PropertyChanger[0];
      }
   }
   /**
    * Only changers that are PropEditWidget instances are enabled or disabled; others under the key
    * are left alone.
    */
   public void setEnabled(String iKey, boolean iIsEnabled) {
      PropertyChanger[] changers = getChangers(iKey);
      for (int i = 0 ; i < changers.length ; i++) {
         if (changers[i] instanceof PropEditWidget) {
            ((PropEditWidget)changers[i]).setEnabled(iIsEnabled);
         }
      }
   }
   public void initialize() {
      Enumeration valuesEnum = elements();
      while (valuesEnum.hasMoreElements()) {
         Vector changers = (Vector)valuesEnum.nextElement();
         Enumeration changersEnum = changers.elements();
         while (changersEnum.hasMoreElements()) {
            // Each changer is wrapped separately, so one failing panel only posts a status message
            // and the remaining changers are still initialized.
            try {
            ((PropertyChanger)changersEnum.nextElement()).initialize();
            }
            catch (Exception ex) {
               setStatusText("Could not initialize panel");
            }
         }
      }
   }
   public void initialize(PropertyPair iPropertyPair) {
      Enumeration valuesEnum = elements();
      while (valuesEnum.hasMoreElements()) {
         Vector changers = (Vector)valuesEnum.nextElement();
         Enumeration changersEnum = changers.elements();
         while (changersEnum.hasMoreElements()) {
            try {
            ((PropertyChanger)changersEnum.nextElement()).initialize(iPropertyPair);
            }
            catch (Exception ex) {
               setStatusText("Could not initialize panel");
            }
         }
      }
   }
   /**
    * Same as initialize(PropertyPair) except for fExcludeItem.
    */
   public void initializeExclude(PropertyPair iPropertyPair) {
      Enumeration elementsEnum = elements();
      while (elementsEnum.hasMoreElements()) {
         Vector changers = (Vector)elementsEnum.nextElement();
         Enumeration changersEnum = changers.elements();
         while (changersEnum.hasMoreElements()) {
            PropertyChanger p = (PropertyChanger)changersEnum.nextElement();
            // Identity test: the skipped changer must be the very instance passed to
            // setExcludeItem, not an equal one.
            if (p != fExcludeItem) {
            try {
               p.initialize(iPropertyPair);
            }
            catch (Exception ex) {
               setStatusText("Could not initialize panel");
            }
            }
         }
      }
   }
   public void setHandle(HGHandle iHandle) {
      Enumeration valuesEnum = elements();
      while (valuesEnum.hasMoreElements()) {
         Vector changers = (Vector)valuesEnum.nextElement();
         Enumeration changersEnum = changers.elements();
         while (changersEnum.hasMoreElements()) {
            try {
            ((PropertyChanger)changersEnum.nextElement()).setHandle(iHandle);
            }
            catch (Exception ex) {
               setStatusText("Could not set handle");
            }
         }
      }
   }
   public void setHandle(HGHandle[] iHandle) {
      Enumeration valuesEnum = elements();
      while (valuesEnum.hasMoreElements()) {
         Vector changers = (Vector)valuesEnum.nextElement();
         Enumeration changersEnum = changers.elements();
         while (changersEnum.hasMoreElements()) {
            try {
            ((PropertyChanger)changersEnum.nextElement()).setHandle(iHandle);
            }
            catch (Exception ex) {
               setStatusText("Could not set handle");
            }
         }
      }
   }
   /**
    * Broker-facing methods from here on forward to fBroker when it is set and otherwise do
    * nothing.
    */
   public void propertyActionPerformed(MLEval iAction) {
      if (getBroker() != null) {
         getBroker().propertyActionPerformed(iAction);
      }
   }
   public void propertyActionPerformed(MLEval iAction, PropertyPair iPropPair) {
      if (getBroker() != null) {
         getBroker().propertyActionPerformed(iAction, iPropPair);
      }
   }
   public HGHandle[] getHandle() {
      if (getBroker() != null) {
         return getBroker().getHandle();
      }
      else {
         // Without an outer broker there are no handles to report, so an empty array is returned
         // rather than null.
         return new HGHandle[0];
      }
   }
   public void propertyChanged(PropertyPair iPropertyPair) {
      if (getBroker() != null) {
         getBroker().propertyChanged(iPropertyPair);
      }
   }
   public void setCommandEnabled(int iCommandIndex, boolean iEnabled) {
      if (getBroker() != null) {
         getBroker().setCommandEnabled(iCommandIndex, iEnabled);
      }
   }
   public void setStatusText() {
      if (getBroker() != null) {
         getBroker().setStatusText();
      }
   }
   public void setStatusText(String iText) {
      if (getBroker() != null) {
         getBroker().setStatusText(iText);
      }
   }
   public String getPropertyChangerListKey() {
      return "PropertyChangerList";
   }
}
