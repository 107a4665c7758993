/*
 * Initializer for ClockInViewModel's lazy records LiveData. It holds a Pair of the summary and the
 * task list.
 */
package com.oblario.coin.cn.main.clockin;

import androidx.lifecycle.MutableLiveData;

import com.oblario.coin.cn.main.clockin.data.ClockInSummary;
import com.oblario.coin.cn.main.clockin.data.ClockInTask;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RecordsFactory extends Lambda implements Function0 {
   public static final RecordsFactory INSTANCE = new RecordsFactory();

   RecordsFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.createRecords();
   }

   /**
    * Starts with no value, so observers receive nothing until refresh or a successful withdraw
    * sets the first pair.
    */
   public final MutableLiveData<Pair<ClockInSummary, ArrayList<ClockInTask>>> createRecords() {
      return new MutableLiveData<>();
   }
}
