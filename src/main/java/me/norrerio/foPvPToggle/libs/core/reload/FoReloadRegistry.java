package me.norrerio.foPvPToggle.libs.core.reload;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Named reload steps that run in the order they were added. The first step that throws stops the
 * reload, and the steps after it do not run.
 */
public final class FoReloadRegistry {

    private final List<Step> steps = new ArrayList<>();

    private FoReloadRegistry() {
    }

    public static FoReloadRegistry create() {
        return new FoReloadRegistry();
    }

    public FoReloadRegistry add(String name, FoReloadTask task) {
        steps.add(new Step(Objects.requireNonNull(name, "name"), Objects.requireNonNull(task, "task")));
        return this;
    }

    public FoReloadResult reload() {
        for (Step step : steps) {
            try {
                step.task().reload();
            } catch (Exception | LinkageError exception) {
                return FoReloadResult.failure(step.name(), exception);
            }
        }
        return FoReloadResult.success();
    }

    private record Step(String name, FoReloadTask task) {
    }
}
