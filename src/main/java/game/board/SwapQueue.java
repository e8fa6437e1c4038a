/*
 * Buffers requested gem swaps and starts them one at a time. enqueue checks board positions and
 * move rules before storing a pooled request. processNext takes the oldest request, rechecks that
 * both cells are still selectable, and hands the gems to SwapAnimation.
 */
package game.board;

import com.badlogic.gdx.utils.Pools;

import app.util.LinkedQueue;
import board.Board;
import board.Cell;
import board.GameBoard;
import board.MoveRules;

public class SwapQueue {
   private final LinkedQueue<SwapRequest> queue = new LinkedQueue<>();
   private final Board board;
   private final MoveRules rules;

   public SwapQueue(Board board, MoveRules rules) {
      this.board = board;
      this.rules = rules;
   }

   public boolean enqueue(int x1, int y1, int x2, int y2, boolean fromItem) {
      // A rejected swap returns false and queues nothing.
      if (!this.board.isShownAt(x1, y1) || !this.board.isShownAt(x2, y2) || !this.rules.canSwap(x1, y1, x2, y2)) {
         return false;
      } else {
         SwapRequest request = Pools.obtain(SwapRequest.class);
         request.x1 = x1;
         request.y1 = y1;
         request.x2 = x2;
         request.y2 = y2;
         request.fromItem = fromItem;
         this.queue.add(request);
         return true;
      }
   }

   public void clear() {
      while(this.queue.peek() != null) {
         Pools.free(this.queue.poll());
      }
   }

   public void processNext() {
      SwapRequest request = this.queue.poll();
      if (request != null) {
         Cell firstCell = this.board.getCell(request.x1, request.y1);
         Cell secondCell = this.board.getCell(request.x2, request.y2);
         // Selectability is checked again because the board may have changed since enqueue; a
         // stale request is freed without a swap.
         if (GameBoard.isSelectable(firstCell) && GameBoard.isSelectable(secondCell)) {
            SwapAnimation.start(firstCell.getProp(), secondCell.getProp(), request.fromItem);
         }

         Pools.free(request);
      }

   }

   /**
    * Each request is its own queue node, so queuing allocates nothing beyond the pooled request.
    */
   public static class SwapRequest extends LinkedQueue.Node<SwapRequest> {
      int x1;
      int y1;
      int x2;
      int y2;
      boolean fromItem;

      private SwapRequest() {
      }
   }
}
