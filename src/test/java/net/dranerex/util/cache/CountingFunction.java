package net.dranerex.util.cache;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.functor.Function;
import org.apache.commons.functor.UnaryFunction;

/**
 * Test function: counts its runs and returns the argument followed by the run's number, so "a1"
 * and then "b2"; the no-argument form uses "none" as its argument.
 */
class CountingFunction implements UnaryFunction<String, String>, Function<String> {

    final AtomicInteger runs = new AtomicInteger();
    volatile long delayMillis;

    public String evaluate(String argument) {
        int run = runs.incrementAndGet();
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return argument + run;
    }

    public String evaluate() {
        return evaluate("none");
    }
}
