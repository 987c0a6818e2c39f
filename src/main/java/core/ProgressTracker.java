/*
 * Counts finished loading steps, capped at total, and repaints whenever the percentage reaches the
 * next 10% step.
 */
package core;

public final class ProgressTracker {
   private GameEngine owner;
   private int nextThreshold;
   private int done;
   private int total;
   private int barWidth;

   public final void advance() {
      if (++this.done > this.total) {
         this.done = this.total;
      }

      // With total 25, done 3 gives 12, which reaches 10, so the threshold moves to 20.
      if (this.done * 100 / this.total >= this.nextThreshold) {
         this.nextThreshold += 10;
         GameEngine.repaintNow();
      }

   }

   public ProgressTracker(GameEngine owner, int count) {
      this.owner = owner;
      this.total = count;
      this.barWidth = GameEngine.width * 3 / 4;
   }
}
