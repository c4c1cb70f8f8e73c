/*
 * Runs one ITaskCancel task on a background thread and shows the task's progress messages and
 * percentage while it runs. Showing the window triggers formWindowOpened, which moves the window
 * to the bounds of the last closed progress dialog and starts the thread through runTask. When the
 * task returns or throws, the thread removes this dialog as status listener and disposes it on the
 * event dispatch thread. The resulting closed event saves the bounds for the next dialog. The
 * Cancel button and the close box both call cancelTask(true) and set the flag read by
 * wasCancelled, and setNewTask lets the same dialog run another task once no thread is alive.
 */
package org.gartarex.mpvtgui.dialogs.global;

import java.awt.Rectangle;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtutil.interfaces.ICancellableEvent;
import org.gartarex.mpvtutil.interfaces.IProgressEvent;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITaskCancel;

public class ProgressDialog extends JDialog implements IStatusChangeListener {
    
    //Bounds of the last-closed progress dialog. Helps keep all in a consistent
    //place.

    static private Rectangle GlobalRect = null;
    /**
     * The task that the thread runs and whose status events this dialog receives; it is null after
     * the two-argument constructor until setNewTask supplies one.
     */
    private ITaskCancel _taskToRun;
    /**
     * Thread of the current task; runTask starts one only while this is null, and setNewTask
     * clears it once the old thread is dead.
     */
    private Thread _taskthread = null;
    /**
     * Set by the Cancel button or a close attempt and cleared by setNewTask.
     */
    private boolean _wasCancelled = false;
    /**
     * Time in milliseconds of the last UI refresh, used to drop progress events that arrive within
     * 100 ms of it.
     */
    private long lasttimeUpdated = 0;

     /** Creates new form ProgressDialog */
    public ProgressDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Overrides the DISPOSE_ON_CLOSE set in initComponents, so the close box only cancels the
        // task and the window stays until the task's thread disposes it; the task-taking
        // constructor keeps DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        _taskToRun = null;

    }
    public ProgressDialog(java.awt.Frame parent, boolean modal, ITaskCancel taskToRun) {
        super(parent, modal);
        initComponents();
        _taskToRun = taskToRun;
        // Registered at construction, so events fired before the window opens already reach the
        // dialog.
        _taskToRun.addStatusEventListener(this);
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }
    
    public boolean setNewTask(ITaskCancel taskToRun) {
       // The field is copied once so that the null check and the alive check look at the same
       // thread object.
       Thread t = _taskthread;
       if (t == null || !t.isAlive()) {
           _taskToRun = taskToRun;
           _taskToRun.addStatusEventListener(this);
           _wasCancelled = false;
           _taskthread = null;
           // Clearing the thread first lets runTask start a new one. A dialog not yet shown starts
           // it once its window opens, so the dispose at the task's end cannot come first.
           if (isVisible()) {
               runTask();
           }
           return true;
       }
       else {
           // While the old thread is still running, the dialog keeps its current task and the new
           // task is not registered.
           return false;
       }
    }
    



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents

        jPanel1 = new javax.swing.JPanel();
        jProgressBar = new javax.swing.JProgressBar();
        jButtonCancelTask = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea = new javax.swing.JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            @Override
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonCancelTask.setText("Cancel Task");
        jButtonCancelTask.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelTaskActionPerformed(evt);
            }
        });

        jTextArea.setBackground(new java.awt.Color(240, 240, 240));
        jTextArea.setColumns(20);
        jTextArea.setEditable(false);
        jTextArea.setLineWrap(true);
        jTextArea.setRows(2);
        jTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextArea);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE).addComponent(jProgressBar, GroupLayout.DEFAULT_SIZE, 399, Short.MAX_VALUE).addComponent(jButtonCancelTask)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE).addGap(13, 13, 13).addComponent(jButtonCancelTask).addContainerGap()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        pack();
    }// </editor-fold>//GEN-END:initComponents

private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
    // GlobalRect is static, so each progress dialog opens where the last one closed; the first
    // keeps its packed size and default position.
    if (GlobalRect != null) {
        setBounds(GlobalRect);
    }
    runTask();
//GEN-LAST:event_formWindowOpened
}
private void jButtonCancelTaskActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelTaskActionPerformed
    // This only requests cancellation; the dialog stays open until the task's thread ends and
    // disposes it.
    _taskToRun.cancelTask(true);
    _wasCancelled = true;
//GEN-LAST:event_jButtonCancelTaskActionPerformed
}

private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
    // With DISPOSE_ON_CLOSE the window then closes at once, even if the thread is still running.
    _taskToRun.cancelTask(true);
    _wasCancelled = true;
//GEN-LAST:event_formWindowClosing
}

private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
    // getBounds fills the existing rectangle in place, or allocates a new one while GlobalRect is
    // still null.
    GlobalRect = this.getBounds(GlobalRect);
//GEN-LAST:event_formWindowClosed
}

private void runTask() {
    if (_taskToRun != null) {
        // Only a task that also implements Runnable gets a thread, and at most one per task,
        // because the field stays set until setNewTask clears it.
        if (_taskToRun instanceof Runnable && _taskthread == null) {


            _taskthread = new Thread(new Runnable() {

                public void run() {

                    try {
                        // Exceptions from the task are swallowed, and the finally block closes the
                        // dialog whether the task succeeded or failed.
                        _taskToRun.run();
                    }
                    catch (Exception ex) {
                    }
                    finally {

                        // Listener removal and dispose are posted to the event dispatch thread;
                        // the listener is removed first so later events do not reach a disposed
                        // dialog.
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                _taskToRun.removeStatusEventListener(ProgressDialog.this);

                                ProgressDialog.this.dispose();
                            }
                        });
                    }
                }
            });

            _taskthread.setName("Progress thread for ProgressDialog");
            _taskthread.start();
        }
    }

}

/**
 * Called for each status event of the task; only IProgressEvent instances update the text and the
 * bar.
 */
public void StatusChanged(ICancellableEvent cancellableEvent) {
    if (cancellableEvent instanceof IProgressEvent) {
        try {
            // Events within 100 ms of the last refresh are dropped, not queued.
            if (lasttimeUpdated < System.currentTimeMillis() - 100) {
                String msg = ((IProgressEvent) cancellableEvent).getProgressMessageToDisplay();
                // Multiplying before dividing keeps integer precision: index 37 of 80 gives 3700 /
                // 80 = 46 percent. A max index of zero throws ArithmeticException, which the catch
                // ignores without moving lasttimeUpdated.
                int ival = (100 * (((IProgressEvent) cancellableEvent).getCurrentIndex()) / ((IProgressEvent) cancellableEvent).getMaxIndex());
                jTextArea.setText(msg);
                jProgressBar.setValue(ival);
                lasttimeUpdated = System.currentTimeMillis();
            }
        }
        catch (Exception ex) {
        }
    }
}



// Variables declaration - do not modify//GEN-BEGIN:variables
private javax.swing.JButton jButtonCancelTask;
private javax.swing.JPanel jPanel1;
private javax.swing.JProgressBar jProgressBar;
private javax.swing.JScrollPane jScrollPane1;
private javax.swing.JTextArea jTextArea;
// End of variables declaration//GEN-END:variables

public boolean wasCancelled() {
    // Reports only that cancelling was requested for the current task, not whether the task
    // actually stopped.
    return _wasCancelled;
}
}
