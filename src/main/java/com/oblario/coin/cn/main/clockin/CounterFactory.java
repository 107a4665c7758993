/*
 * Initializer for ClockInViewModel's lazy counter. invoke returns a new MutableLiveData with no
 * value, so observers see nothing until withdraw sets a count.
 */
package com.oblario.coin.cn.main.clockin;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CounterFactory extends Lambda implements Function0 {
   public static final CounterFactory INSTANCE = new CounterFactory();

   CounterFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.createCounter();
   }

   public final MutableLiveData<Integer> createCounter() {
      return new MutableLiveData<>();
   }
}
