package com.vc.intent;

/**
 * The device benchmark result was updated.
 */
public class EventBenchmarkUpdate {
    public final float benchmarkResult;

    public EventBenchmarkUpdate(float benchmarkResult) {
        this.benchmarkResult = benchmarkResult;
    }
}
