package org.gartarex.mpvtgui.dialogs.coordsystems;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.util.ErrorMessage;

/**
 * This panel provides a template dialog for setting the required parameters to
 * perform a Trivial Coordinate conversion.
 * <p/>
 */
public class TrivialPanel extends JPanel implements ICoordinateProjectionPanel
{

   /**
    * Creates a new, empty panel.
    */
   public TrivialPanel()
   {
      initComponents();
   }

   /**
    * The template is ignored because a Trivial conversion has no parameters to copy.
    */
   public TrivialPanel(ICoordinateConversion converterToUseForTemplate)
   {
      initComponents();
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   @SuppressWarnings("unchecked")
   private void initComponents()
   {

      // The layout only reserves a small stretchable gap, so the empty panel still has a size.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGap(0, 36, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
              layout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addGap(0, 16, Short.MAX_VALUE)
      );
   }

   @Override
   public void setVisualCues(boolean coordinatesAreDataDriven)
   {
      return;
   }

   @Override
   public void setErrorColor(Color errorColor)
   {
      return;
   }

   @Override
   public void setDefaults(ICoordinateConversion coordConverter)
   {
      return;
   }

   @Override
   public ICoordinateConversion getConverter(ICoordinateConversion.UNITTRANSLATION units)
   {
      // Always returns a new Trivial, whatever units are passed in.
      return new Trivial();
   }

   @Override
   public List<ErrorMessage> validateCoordInfo()
   {
      // The list is always empty, so getConverter never returns null.
      List<ErrorMessage> errors = new ArrayList<>();
      return errors;
   }
}
