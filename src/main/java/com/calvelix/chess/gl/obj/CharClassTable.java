/*
 * Maps non-negative integer codes to class numbers through 128 chained buckets picked by code %
 * 128; unknown codes get 0.
 */
package com.calvelix.chess.gl.obj;

class CharClassTable {

   public CharClassTable() {
      buckets = new Elem[128];
   }

   public void put(int code, int cls) {
      Elem e = new Elem(code, cls);
      // New entries go to the bucket head, so a repeated put shadows the older value.
      e.next = buckets[code % 128];
      buckets[code % 128] = e;
   }

   public int get(int code) {
      for (Elem e = buckets[code % 128]; e != null; e = e.next)
         if (e.key == code)
            return e.value;
      return 0;
   }

   private static class Elem {

      public Elem next;
      public int key;
      public int value;

      public Elem(int k, int v) {
         this.key = k;
         this.value = v;
      }
   }

   private Elem buckets[];
}
