package org.gartarex.mpvtutil.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Contains helper methods for running code on the swing event dispatch thread.
 *
 */
public class InvokeHelper {
    
    /**
     * Length in ms of each wait slice, used only when this logger is at FINEST; values below 1 are
     * treated as 1. It is public and mutable, so it may change between calls.
     */
    static public long TimeIncrementForLogLevelFinestOutput = 1000;

    /**
     * This queue's a runnable, but does not return control to the
     * caller until the runnable is finished.  This is useful if you
     * must have other methods (like a swing dispatch based synchronous
     * languange).
     * @param doRun   the runnable to queue/execute in the swing dispatch thread
     * @return true if the method was processed or false if the queueing
     * or processing failed.
     */
    static public boolean InvokeLaterButBlock(final Runnable doRun){
        return InvokeLaterButBlock(doRun,"unnamed");
    }

    /**
     * This queue's a runnable, but does not return control to the
     * caller until the runnable is finished.  This is useful if you
     * must have other methods (like a swing dispatch based synchronous
     * languange).
     * @param doRun   the runnable to queue/execute in the swing dispatch thread
     * @param invokerName the name of the invoker to include in log messages.
     * @return true if the method was processed or false if the queueing
     * or processing failed.
     */
    static public boolean InvokeLaterButBlock(final Runnable doRun,String invokerName){
        // Long.MAX_VALUE ms makes the wait effectively unbounded.
        return InvokeLaterButBlock(doRun,java.lang.Long.MAX_VALUE,invokerName);
    }

    /**
     * This queue's a runnable, but does not return control to the
     * caller until the runnable is finished.  This is useful if you
     * must have other methods (like a swing dispatch based synchronous
     * languange).
     * @param doRun   the runnable to queue/execute in the swing dispatch thread
     * @param invokerName the name of the invoker to include in log messages.
     * @param maxTimeToBlockMs The maximum time to block in ms.
     * @return true if the method was processed or false if the queueing
     * or processing failed.
     */
    static public boolean InvokeLaterButBlock(final Runnable doRun,long maxTimeToBlockMs,String invokerName){
        Logger logger = Logger.getLogger(InvokeHelper.class.getName());
        boolean retVal = false;
        // The runnable is queued on the event thread, so blocking that same thread would wait on
        // work that can never start; the call returns false at once instead.
        if(SwingUtilities.isEventDispatchThread()){
            // This is a problem!
            logger.log(Level.SEVERE,"InvokeLaterButBlock cannot be called from the event thread.");
            return retVal;
        }
        final CountDownLatch sync = new CountDownLatch(1);

        // The latch is counted down in finally, so the caller is released even when doRun throws;
        // the exception is dropped and the call still returns true if it finished in time.
        SwingUtilities.invokeLater(new Runnable() {
            public void run(){
                try{
                    doRun.run();
                }catch(Exception ex){
                    /// some sort of an error. count
                    // down the latch and get out of here.
                } finally{
                    sync.countDown();
                }
            }
        });

        try{
            // Only a level set directly on this logger enables the sliced wait; a null, inherited
            // level takes the single-await branch.
            if(logger.getLevel() != null && logger.getLevel().intValue() <= Level.FINEST.intValue()){
                StringBuilder sb = new StringBuilder();
                sb.setLength(0);
                sb.append("In InvokeLaterButBlock called from '").append(invokerName).append("'. Logger ");
                sb.append(logger.getName()).append(" has log level set for debugging purposes");
                logger.log(Level.FINEST, sb.toString());
                // break up the maxTimeToBlock into reasonable chunks (allowing
                // time for the logger to spew log messages).
                long timeInc = Math.max(1,TimeIncrementForLogLevelFinestOutput);
                // clamp the goal so a very large block time does not overflow
                long now = System.currentTimeMillis();
                // Without the clamp, now + Long.MAX_VALUE would wrap to a negative goal and the
                // loop would end at once.
                long goal = maxTimeToBlockMs > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + maxTimeToBlockMs;
                // Each slice is at most timeInc and never negative: with timeInc 1000 and 2500 ms
                // left the waits are 1000, 1000 and 500.
                long timeToWait = Math.max(0,Math.min(timeInc,goal - System.currentTimeMillis()));
                do{
                    try{
                        retVal = sync.await(timeToWait, TimeUnit.MILLISECONDS);
                        if(retVal){
                            sb.setLength(0);
                            sb.append("In InvokeLaterButBlock called from '").append(invokerName).append("'. Succeeded!");
                            logger.log(Level.FINEST, sb.toString());
                            break;
                        }else{
                            timeToWait = Math.max(0,Math.min(timeInc,goal - System.currentTimeMillis()));
                            sb.setLength(0);
                            sb.append("In InvokeLaterButBlock called from '").append(invokerName).append("' Time remaining (ms): ").append(goal - System.currentTimeMillis());
                            logger.log(Level.FINEST, sb.toString());
                        }
                    } catch(InterruptedException interruptedException){
                        retVal = false;
                        sb.setLength(0);
                        sb.append("In InvokeLaterButBlock called from '").append(invokerName).append("'. Failed...interrupted exception!");
                        logger.log(Level.FINEST, sb.toString());
                    }
                }while(System.currentTimeMillis() < goal);
                if(!retVal && System.currentTimeMillis() >= goal){
                    sb.setLength(0);
                    sb.append("In InvokeLaterButBlock called from '").append(invokerName).append("'. Failed...timeout!");
                    logger.log(Level.FINEST, sb.toString());
                }
            }else{
                // Without FINEST logging a single await covers the whole time; an interrupt here
                // ends the wait with false.
                retVal = sync.await(maxTimeToBlockMs, TimeUnit.MILLISECONDS);
            }
        }catch(InterruptedException interruptedException){
            // don't panic here. nothing went wrong, really it was just interrupted.
            retVal = false;
        }

        // After a timeout or interrupt the runnable stays queued and may still run later on the
        // event thread.
        return retVal;

    }

}
