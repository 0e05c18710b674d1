/*
 * Holds the step queue, the current mode and the delay table for a step runner; subclasses supply
 * processNext and pause. transition switches the mode. NONE runs the whole queue at once, clears
 * highlights and asks the listener to run the rest. SHORT, MEDIUM and LONG rescale the delays.
 * STOP blocks PROCEED messages until RESUME arrives or another transition is made. handleCommand
 * maps the message codes to these paths.
 */
package mm.dispatch.action;

import app.solver.StepSolver;
import mm.dispatch.ClickAction;
import mm.dispatch.TaskQueue;

/**
 * Meant as a base class, runs queued steps with delays
 * chosen by the current mode.
 */
public abstract class ActionRunner {

   protected boolean running = true;
   public enum Mode { NONE, SHORT, MEDIUM, STOP, LONG }
   /**
    * Static, so every runner shares one mode; it is null until the first setMode.
    */
   public static Mode mode;
   protected TaskQueue queue;
   private StepSolver listener;

   // Delays in milliseconds for each step mode.
   //
   private int shortDelay = 500;
   /**
    * Defaults in effect before any transition rescales them.
    */
   private int mediumDelay = 1000;
   private int longDelay = 2000;

   private boolean stopped = false;

   public final static int PROCEED = 1;
   public final static int PAUSE = 2;
   public final static int RESUME = 3;
   public final static int LOAD_ALL = 4;

   // Enter a new mode.
   // If none, running will be false, causing subsequent schedule calls
   // to do nothing...
   public synchronized void transition(Mode mode) {
      setMode(mode);
      stopped = false;
      // Reset on every transition, so leaving NONE lets schedule queue steps again.
      running = true;
      switch (mode) {
         case NONE:
            // Cleared before draining, so steps scheduled by drained steps are dropped rather than
            // requeued, and the loop ends.
            running = false;
            // Run the rest...
            while (!queue.isEmpty()) {
               Action.Step step = queue.dequeue();
               try {
                  // A failing step is ignored so the rest of the queue still drains.
                  step.execute();
               } catch (Exception e) {
               }
            }
            // Turn off everything...
            if (ClickAction.controller != null) {
               ClickAction.controller.clearHighlights();
            }
            if (listener != null) {
               if (!listener.isFinished()) {
                  listener.runAll();
               }
            }
            return;

         case SHORT:
            // For example, after SHORT a SHORT step waits 50 ms, a MEDIUM step 100 ms and a LONG
            // step 200 ms.
            shortDelay = 50;
            mediumDelay = 100;
            longDelay = 200;
            break;

         case MEDIUM:
            shortDelay = 250;
            mediumDelay = 500;
            longDelay = 1000;
            break;

         case STOP:
            // STOP keeps the previous delays and skips processNext below.
            stopped = true;
            break;

         case LONG:
            shortDelay = 1000;
            mediumDelay = 2000;
            longDelay = 3000;
            break;
      }
      if (!stopped) {
         if (listener != null) {
            processNext();
         }
      }
   }

   public synchronized void enqueue(Action.Step step) {
      queue.enqueue(step);
   }

   public abstract void pause();

   public synchronized void handleCommand(int what) {
      if (what == PROCEED) {
         if (!stopped) {
            processNext();
         }
      } else if (what == PAUSE) {
         pause();
      } else if (what == RESUME) {
         // Unlike PROCEED, this clears stopped and does not check it first.
         stopped = false;
         processNext();
      } else if (what == LOAD_ALL) {
         // Runs NONE-mode steps back to back and returns after the first step with any other mode.
         // For example, with Refresh(NONE), Add(MEDIUM), Present(SHORT) queued, Refresh and Add
         // run and Present stays queued. Exceptions here propagate.
         while (true) {
            if (queue.isEmpty()) {
               if (listener != null) {
                  listener.step();
               }
               return;
            }
            Action.Step step = queue.dequeue();
            step.execute();
            if (step.getMode() != Mode.NONE) {
               return;
            }
         }
      }
   }

   public void setMode(Mode m) {
      mode = m;
   }

   public synchronized void setListener(StepSolver solver) {
      this.listener = solver;
   }

   /**
    * NONE and STOP both give 0 ms; after transition(MEDIUM), a LONG step gives 1000.
    */
   protected int delayFor(Mode mode) {
      int delay = 0;
      switch (mode) {
         case SHORT: delay = shortDelay; break;
         case MEDIUM: delay = mediumDelay; break;
         case LONG: delay = longDelay; break;
      }
      return delay;
   }

   protected abstract void processNext();

   public boolean isRunning() {
      return running;
   }

   public boolean hasPending() {
      return !queue.isEmpty();
   }
}
