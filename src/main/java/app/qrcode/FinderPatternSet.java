/*
 * Holds the three finder patterns of a detected QR code in the order given.
 */
package app.qrcode;

import com.google.zxing.qrcode.detector.FinderPattern;

public final class FinderPatternSet {
   private final FinderPattern firstPattern;
   private final FinderPattern secondPattern;
   private final FinderPattern thirdPattern;

   /**
    * Only the first three elements are taken; a shorter array throws
    * ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
    */
   public FinderPatternSet(FinderPattern[] patterns) {
      this.firstPattern = patterns[0];
      this.secondPattern = patterns[1];
      this.thirdPattern = patterns[2];
   }

   public FinderPattern getFirstPattern() {
      return this.firstPattern;
   }

   public FinderPattern getSecondPattern() {
      return this.secondPattern;
   }

   public FinderPattern getThirdPattern() {
      return this.thirdPattern;
   }
}
