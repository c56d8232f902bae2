/*
 * Formats text typed into an EditText against a mask in which '#' takes one input character and
 * any other character is a literal separator. On each change the watcher strips the separators,
 * rebuilds the masked string, writes it back and moves the cursor to the end. stripMaskChars and
 * isSeparatorChar cover the same seven separators.
 */
package app.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class InputMasks {
   /**
    * The codes tested are '-', '.', '/', '(', ')', ',' and space.
    */
   public static boolean isSeparatorChar(char ch) {
      boolean result;
      if(ch != 45 && ch != 46 && ch != 47 && ch != 40 && ch != 41 && ch != 44 && ch != 32) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /** Return a watcher that formats the text of the given field with the mask, where '#' stands for an input character. */
   public static TextWatcher createMaskWatcher(final EditText editText, final String mask) {
      return new TextWatcher() {
         // Holds the stripped text of the last accepted change. Comparing lengths against it tells
         // typing apart from deleting.
         String previousText = "";
         boolean skipNext;

         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
            String rawText = InputMasks.stripMaskChars(text.toString());
            // The change comes from our own setText(...) below
            if (this.skipNext) {
               this.previousText = rawText;
               this.skipNext = false;
               return;
            }
            String masked = "";
            int rawIndex = 0;
            // Example with mask "##/##": typing 1 and then 2 gives "12/". Deleting the slash
            // leaves raw "12", the same length as previousText. The slash is rebuilt, trimmed, and
            // the "2" before it removed, leaving "1".
            for (int i = 0; i < mask.length(); i++) {
               char charMask = mask.charAt(i);
               if (charMask != '#') {
                  // While deleting, separators after the last input character are left out
                  if (rawIndex != rawText.length() || rawText.length() >= this.previousText.length()) {
                     masked = masked + charMask;
                  }
               } else {
                  try {
                     masked = masked + rawText.charAt(rawIndex);
                     rawIndex++;
                  } catch (Exception e) {
                     // Running out of input characters ends the walk, so input beyond the mask's
                     // '#' count is cut off.
                     break;
                  }
               }
            }
            if (masked.length() > 0) {
               char lastChar = masked.charAt(masked.length() - 1);
               boolean trimmed = false;
               // A removed separator also removes the character before it
               while (InputMasks.isSeparatorChar(lastChar) && rawText.length() == this.previousText.length()) {
                  masked = masked.substring(0, masked.length() - 1);
                  if (masked.length() == 0) {
                     break;
                  }
                  lastChar = masked.charAt(masked.length() - 1);
                  trimmed = true;
               }
               if (masked.length() > 0 && trimmed) {
                  masked = masked.substring(0, masked.length() - 1);
               }
            }
            // setText fires this watcher again; skipNext makes that nested call only record the
            // new text.
            this.skipNext = true;
            editText.setText(masked);
            editText.setSelection(masked.length());
         }
      };
   }

   /** Return a string stripping mask chars from the source text. */
   public static String stripMaskChars(String source) {
      source = source.replaceAll("[.]", "");
      source = source.replaceAll("[-]", "");
      source = source.replaceAll("[/]", "");
      source = source.replaceAll("[(]", "");
      source = source.replaceAll("[)]", "");
      source = source.replaceAll(" ", "");
      source = source.replaceAll(",", "");
      return source;
   }
}
