package com.oblario.coin.cn.main.feedback2;

/**
 * Cancels helper's vibration; helper must be set before run.
 */
class VibratorHelper$1 implements Runnable {
   VibratorHelper helper;

   @Override
   public void run(){
      helper.cancel();
   }
}
