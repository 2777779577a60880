package com.solvavo.api.ui;

/**
 * Holds no members; exists only so that loading it runs the static block below.
 */
public class KonyDataGridClosure {
   static {
      // Loads a support class for its static initialisation; failures are ignored.
      try {
         Class.forName("\u03c2\u03bc\u03bc\u03cc\u03b1\u03cb\u03b3\u03b0\u03bd\u03be\u03cb\u03b8\u03c0\u03ad\u03c9.\u03c4\u03af\u03c4\u03c4\u03c4\u03c4\u03c4");
      } catch (Exception e) {
      }
   }
}
