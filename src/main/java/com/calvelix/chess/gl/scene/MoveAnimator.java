package com.calvelix.chess.gl.scene;

import android.util.Log;

import com.calvelix.chess.math.Vector3;

/**
 * The MoveAnimator class handles movement of objects that are animated by constant acceleration
 * kinematics.
 * Before updating, the object's trajectory must be set with start(), which takes the start
 * and end points.
 *
 */
public class MoveAnimator
{
    private static final String TAG = "MoveableObjectAnimator";
    private boolean running;
    private float totalDistance, distance = 0.0f, speed = 0.0f,
        acceleration = 0.0f, maxSpeed;
    private Vector3 startPos, endPos;
    private Vector3 currentPos = new Vector3(), velocity = new Vector3(), accelVec = new Vector3();
    private Vector3 direction;
    private Movable target;
    private AnimationListener listener;


    public MoveAnimator(Movable target)
    {
        this.target = target;
        running = false;
    }

    public void start(MoveParams params)
    {
        // A start call while running is ignored entirely, with no callback.
        if(running)
            return;

        this.startPos = params.getStart();
        this.endPos = params.getEnd();
        this.speed = params.getSpeed();
        this.acceleration = params.getAcceleration();
        this.listener = params.getListener();

        // Compute the direction that the object will travel, which is used to determine when to
        // apply constant acceleration for each animation update.
        this.direction = Vector3.difference(endPos, startPos);
        direction.normalize();

        // If start equals end, the distance is 0 and the first update finishes at once.
        this.distance = Vector3.difference(endPos, startPos).length();
        this.totalDistance = distance;
        this.currentPos.set(startPos);
        this.velocity.set(0, 0, 0);
        // For example, speed 2 and acceleration 1 give a ramp of 4 / 2 = 2. Over 10 units the
        // first and last 2 ramp; over 3 units the ramp is cut to 1.5.
        this.accelVec.set(0, 0, 0);

        // Compute the distance needed to accelerate from 0 to the given speed: v^2 / (2a).
        // The same distance is used to decelerate back to 0.
        maxSpeed = ((float)Math.pow(speed, 2.0f) / (acceleration * 2.0f));

        // If acceleration and deceleration together would exceed the total distance,
        // accelerate only up to the half-way point.
        if( (maxSpeed * 2.0f) > distance)
        {
            maxSpeed = distance / 2.0f;
            // After this, speed is only logged; update never reads it.
            speed = (float)Math.sqrt(acceleration);
        }

        running = true;
        Log.d(TAG, String.format("Starting animation [%s]->[%s] maxv = %f a = %f ad = %f d = %f dir=[%s]",
                startPos, endPos, speed, acceleration, maxSpeed, distance, direction));

        if(listener != null)
            listener.onStart();
    }
    /**
     * Updates the object's position using simple kinematics. Uses constant acceleration
     * @param dt  Time since last update call
     */
    public void update(float dt)
    {
        if(!running)
            return;

        float distFromStart = Vector3.difference(currentPos, startPos).length();
        float distFromEnd = Vector3.difference(currentPos, endPos).length();

        // The move also stops once it is farther from the end than on the previous frame, because
        // totalDistance then holds the last distance.
        if(distFromEnd < 0.01f || distFromEnd > totalDistance)
        {
            running = false;
            currentPos.set(endPos);
            if(listener != null)
                listener.onComplete();
        }
        else
        {
            // The phase is chosen from the distance travelled and the distance still to go.
            if(distFromStart < maxSpeed) // Acceleration phase
            {
                accelVec.set(direction);
                accelVec.scale(acceleration);
            }
            else if(distFromEnd < maxSpeed)  // Deceleration phase
            {
                accelVec.set(direction);
                accelVec.scale(-acceleration);
            }
            else    // Constant speed phase
                accelVec.set(0, 0, 0);

            // dt must use the same time unit as speed and acceleration.
            velocity.add(Vector3.scaled(accelVec, dt));
            currentPos.add(Vector3.scaled(velocity, dt));
            currentPos.add(Vector3.scaled(accelVec, -0.5f * dt * dt )); // Adjust for second order displacement
        }

        // Update position of target passed in constructor.
        totalDistance = distFromEnd;
        // The target is moved every call, including the finishing one, where it lands exactly on
        // the end point.
        target.translate(currentPos.clone());
    }

    public boolean isFinished()     { return !running;  }
    public boolean isRunning()      { return running;   }
}
