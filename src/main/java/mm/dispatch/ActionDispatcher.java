package mm.dispatch;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import mm.dispatch.action.Action;
import mm.dispatch.action.ActionRunner;
import mm.dispatch.action.ActionRunner.Mode;
import app.solver.StepSolver;

/**
 * Runs queued steps one at a time, posting the next one through
 * a Handler after a delay chosen by the step's mode.
 */
public class ActionDispatcher extends ActionRunner {

   private static ActionDispatcher instance;
   private StepSolver listener2;
   private boolean paused = false;

   /**
    * The no-argument Handler binds to the Looper of the thread that first creates the dispatcher.
    * Each PROCEED runs one step, and processNext posts the next PROCEED, so steps run one at a
    * time.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         try {
            ActionDispatcher.this.dispatchMessage(msg.what);
         } catch (Exception e) {
         }
      }
   };

   private ActionDispatcher() {
      queue = new TaskQueue();
   }

   // Method to support singleton pattern.
   //
   public static ActionDispatcher getInstance() {
      if (instance == null) {
         instance = new ActionDispatcher();
      }
      return instance;
   }

   public synchronized void dispatchMessage(int what) {
      super.handleCommand(what);
   }

   @Override
   public synchronized void transition(Mode mode) {
      super.transition(mode);
   }

   @Override
   public synchronized void enqueue(Action.Step step) {
      queue.enqueue(step);
   }

   /**
    * The listener is stored before PROCEED is posted, so the first processNext already sees it.
    * Processing then starts on the handler's thread, not inside this call.
    */
   public synchronized void attach(StepSolver solver) {
      setListener(solver);
      handler.sendEmptyMessage(PROCEED);
   }

   public void pause() {
      if (!paused) {
         paused = true;
         handler.removeMessages(PROCEED);
      }
   }

   /**
    * processNext reads listener2, the field set here; transition(NONE) and LOAD_ALL read the
    * runner's own listener, so it is set too.
    */
   @Override
   public synchronized void setListener(StepSolver solver) {
      super.setListener(solver);
      this.listener2 = solver;
   }

   /**
    * Processing restarts only when pause was called before, so repeated resume calls don't post
    * extra steps.
    */
   public void resume() {
      if (paused) {
         paused = false;
         processNext();
      }
   }

   /**
    * Runs at most one step per call, then posts PROCEED after that step's mode delay; a NONE step
    * gets 0 ms. An empty queue asks the listener for more work. A static mode of NONE drains
    * everything through transition. While paused nothing runs; resume starts it again.
    */
   @Override
   protected void processNext() {
      if (paused) {
         return;
      } else if (mode == Mode.NONE) {
         // Finish up.
         transition(Mode.NONE);
      } else if (queue.isEmpty()) {
         if (listener2 != null) {
            listener2.step();
         }
      } else {
         Action.Step step = queue.dequeue();
         try {
            step.execute();
         } catch (Exception e) {
            Log.e("ActionDispatcher", "Step failed", e);
         }
         int delay = delayFor(step.getMode());
         handler.sendEmptyMessageDelayed(PROCEED, delay);
      }
   }

   public boolean isPaused() {
      return paused;
   }
}
