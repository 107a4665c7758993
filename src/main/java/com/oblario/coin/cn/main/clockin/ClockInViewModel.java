/*
 * Holds the clock-in screen state for observers: a lazily built model, a LiveData pairing the
 * summary with the task list, and a LiveData for a count. refresh publishes the model's current
 * summary and tasks. withdraw checks the task locally, asks the model to withdraw, and on success
 * republishes records and the count the model returns; on failure it shows the model's error
 * message. Each Lazy runs its factory on first read and returns that same instance afterwards, so
 * observers and setters share one LiveData each.
 */
package com.oblario.coin.cn.main.clockin;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.main.clockin.data.ClockInModel;
import com.oblario.coin.cn.main.clockin.data.ClockInSummary;
import com.oblario.coin.cn.main.clockin.data.ClockInTask;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.ToastUtils;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

public final class ClockInViewModel extends ViewModel {
   private final Lazy model = LazyKt.lazy(ModelFactory.INSTANCE);
   private final Lazy recordsLiveData = LazyKt.lazy(RecordsFactory.INSTANCE);
   private final Lazy counterLiveData = LazyKt.lazy(CounterFactory.INSTANCE);

   /**
    * Static accessor the withdraw callback uses to reach the model held by the enclosing view
    * model.
    */
   public static final ClockInModel modelOf(ClockInViewModel viewModel) {
      return viewModel.getModel();
   }

   private final ClockInModel getModel() {
      return (ClockInModel)this.model.getValue();
   }

   public final void withdraw(final ClockInTask task) {
      // Only a task not yet withdrawn whose count has reached its target goes to the model; for
      // example, current 3 with target 5 only shows the withdraw_invalid toast.
      if (!task.isWithdrawn() && task.getCurrentCount() >= task.getTargetCount()) {
         // Receives (success, error message, new count) from the model
         final class WithdrawCallback extends Lambda implements Function3 {
            WithdrawCallback() {
               super(3);
            }

            @Override
            public Object invoke(Object success, Object err, Object count) {
               this.handleResult(((Boolean)success).booleanValue(), (String)err, ((Number)count).intValue());
               return Unit.INSTANCE;
            }

            /**
             * The analytics event is logged for every result, success or failure, before anything
             * else happens. On success the summary and tasks are read from the model again when
             * the callback fires, and the count comes from the callback rather than from the task.
             */
            public final void handleResult(boolean success, String err, int count) {
               DataAnalytics.logEventWithParams("Clock_Withdraw_Click", "cash", task.getCash(), "result", String.valueOf(success));
               if (success) {
                  ClockInViewModel.this.getRecords().setValue(new Pair<>(ClockInViewModel.modelOf(ClockInViewModel.this).getSummary(), ClockInViewModel.modelOf(ClockInViewModel.this).getTasks()));
                  ClockInViewModel.this.getCounter().setValue(Integer.valueOf(count));
               } else {
                  ToastUtils.show(err);
               }

            }
         }
         // LiveData.setValue must run on the main thread, so this callback must be invoked on the
         // main thread.
         this.getModel().withdraw(task.getId(), new WithdrawCallback());
      } else {
         ToastUtils.show(R.string.withdraw_invalid);
      }
   }

   public final MutableLiveData<Pair<ClockInSummary, ArrayList<ClockInTask>>> getRecords() {
      return (MutableLiveData)this.recordsLiveData.getValue();
   }

   public final MutableLiveData<Integer> getCounter() {
      return (MutableLiveData)this.counterLiveData.getValue();
   }

   /**
    * Replaces the published pair with the model's current summary and tasks. Observers get a new
    * Pair even if the contents are unchanged.
    */
   public final void refresh() {
      this.getRecords().setValue(new Pair<>(this.getModel().getSummary(), this.getModel().getTasks()));
   }
}
