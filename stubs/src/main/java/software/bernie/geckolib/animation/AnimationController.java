// Stand-in for GeckoLib's software.bernie.geckolib.animation.AnimationController: one named animation channel
// of an animatable. It keeps the animation it was told to play (setAnimation, or a triggered one), runs its
// predicate when processed, and steps through the animation's stages by time: a stage ends after its length
// (known from the model's animation file; unknown lengths never end), then loops, moves on, or finishes.
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    public enum State {
        RUNNING,
        TRANSITIONING,
        PAUSED,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected double transitionLength;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected Animation currentAnimation;
    protected State animationState = State.STOPPED;
    protected double animationSpeed = 1.0;
    private boolean needsAnimationReset = true;
    private boolean holdOnLastFrame;
    private boolean finished;
    private int stageIndex;
    private double stageStartTick;
    private double lastTick;
    private ToDoubleFunction<String> animationLengths = name -> Double.POSITIVE_INFINITY;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        animationSpeed = speed;
        return this;
    }

    /** Where the model's animation lengths (in ticks, by animation name) come from. */
    public void setAnimationLengths(ToDoubleFunction<String> lengths) {
        animationLengths = lengths;
    }

    /** Plays the animation from its start, unless it is already the one playing. */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReset || !animation.equals(currentRawAnimation) || animationState == State.STOPPED && !holdOnLastFrame) {
            if (!animation.equals(currentRawAnimation) || animationState == State.STOPPED) needsAnimationReset = true;
            currentRawAnimation = animation;
            finished = false;
            holdOnLastFrame = false;
            animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
        }
    }

    public void stop() {
        animationState = State.STOPPED;
    }

    void holdOnLastFrame() {
        holdOnLastFrame = true;
    }

    public RawAnimation getCurrentRawAnimation() {
        return triggeredAnimation != null ? triggeredAnimation : currentRawAnimation;
    }

    /**
     * Runs the predicate (unless a triggered animation plays) and moves the current animation on to the given
     * time, in ticks. Returns what the predicate answered.
     */
    public PlayState process(AnimationState<T> state, double tick) {
        state.withController(this);
        state.animationTick = tick - stageStartTick;
        lastTick = tick;
        PlayState result = PlayState.CONTINUE;
        if (triggeredAnimation == null) {
            result = stateHandler.handle(state);
            if (result == PlayState.STOP) {
                stop();
                return result;
            }
        }
        RawAnimation playing = getCurrentRawAnimation();
        if (playing == null || animationState == State.STOPPED && !needsAnimationReset) return result;
        advance(playing, tick);
        return result;
    }

    private void advance(RawAnimation playing, double tick) {
        List<RawAnimation.Stage> stages = playing.getAnimationStages();
        if (needsAnimationReset) {
            needsAnimationReset = false;
            stageIndex = 0;
            stageStartTick = tick;
            finished = false;
            animationState = State.RUNNING;
        }
        while (true) {
            RawAnimation.Stage stage = stages.get(stageIndex);
            double length = RawAnimation.Stage.WAIT.equals(stage.animationName()) ? stage.additionalTicks()
                    : animationLengths.applyAsDouble(stage.animationName()) + stage.additionalTicks();
            currentAnimation = new Animation(stage.animationName(), length, stage.loopType());
            double elapsed = (tick - stageStartTick) * animationSpeed;
            if (elapsed < length) return;
            stageStartTick += length / Math.max(animationSpeed, 1.0E-6);
            if (stage.loopType().shouldPlayAgain(animatable, this, currentAnimation) && length > 0) continue;
            if (stageIndex + 1 < stages.size()) {
                stageIndex++;
                continue;
            }
            finished = true;
            if (triggeredAnimation != null) {
                triggeredAnimation = null;
                needsAnimationReset = true;
            } else if (!holdOnLastFrame) {
                animationState = State.STOPPED;
            }
            return;
        }
    }
}
