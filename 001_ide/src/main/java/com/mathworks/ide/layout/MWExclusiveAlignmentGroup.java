package com.mathworks.ide.layout;

import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;

import java.io.Serializable;

/**
* Exclusive group that updates the distribution enable states of its
* AlignmentGroup whenever the selection changes.
*/
class MWExclusiveAlignmentGroup extends MWExclusiveGroup
   implements Serializable
{
   protected MWExclusiveAlignmentGroup()
   {
      super();
      fSelectedItem = null; // this is none selected
   }

   // access to the AlignmentGroup
   protected void setAlignGroup(AlignmentGroup alignGroup)
   {
      fAlignGroup = alignGroup;
   }

   // the selection changed
   public synchronized void setSelectedItem(MWExclusiveGroupItem menuItem)
   {
      // call the base class to record the selection
      super.setSelectedItem(menuItem);
      // setAlignGroup must have been called before any selection change, or this dereferences
      // null. The base class records the new item first, so the enable states are computed against
      // it.
      fAlignGroup.doDistEnableStates();

   }

   // ivars
   private MWExclusiveGroupItem  fSelectedItem = null;
   private AlignmentGroup        fAlignGroup;
}
