/*
 * First-in-first-out store for pending steps, backed by an ArrayDeque, which rejects null steps.
 */
package mm.dispatch;

import java.util.ArrayDeque;
import java.util.Queue;

import mm.dispatch.action.Action;

public class TaskQueue {

   private final Queue<Action.Step> queue = new ArrayDeque<>();

   public void enqueue(Action.Step step) {
      queue.add(step);
   }

   public boolean isEmpty() {
      return queue.isEmpty();
   }

   public Action.Step dequeue() {
      // Throws NoSuchElementException when empty, so callers test isEmpty first.
      return queue.remove();
   }
}
