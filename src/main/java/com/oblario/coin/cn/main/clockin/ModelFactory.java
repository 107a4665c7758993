/*
 * Initializer for ClockInViewModel's lazy model. invoke builds a new ClockInModel, which Lazy does
 * once per view model, on the model's first read.
 */
package com.oblario.coin.cn.main.clockin;

import com.oblario.coin.cn.main.clockin.data.ClockInModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ModelFactory extends Lambda implements Function0 {
   public static final ModelFactory INSTANCE = new ModelFactory();

   ModelFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.createModel();
   }

   public final ClockInModel createModel() {
      return new ClockInModel();
   }
}
