/*
 * Callback interface with one no-argument method, onStep.
 */
package com.fenvavia.batougongyi.pedometer;

public interface StepListener {

    void		onStep();

}
