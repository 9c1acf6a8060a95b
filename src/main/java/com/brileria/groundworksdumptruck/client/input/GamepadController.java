/*
 * Reads the first connected gamepad through GLFW: its name for the HUD, and its sticks and
 * triggers as throttle (right trigger forward, left trigger back), steer (left stick) and bed lift
 * (right stick up raises). With no gamepad every value is 0.
 */
package com.brileria.groundworksdumptruck.client.input;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

public final class GamepadController {
    private static final float DEAD_ZONE = 0.15F;

    private GamepadController() {
    }

    public static boolean isConnected() {
        return findGamepad() >= 0;
    }

    public static String getGamepadName() {
        int joystick = findGamepad();
        return joystick < 0 ? "" : GLFW.glfwGetGamepadName(joystick);
    }

    public static float throttle() {
        // Triggers rest at -1 and reach 1 when fully pressed.
        return (axis(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER, -1.0F) - axis(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER, -1.0F)) / 2.0F;
    }

    public static float steer() {
        return axis(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X, 0.0F);
    }

    public static float bedLift() {
        return -axis(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y, 0.0F);
    }

    private static float axis(int axis, float rest) {
        int joystick = findGamepad();
        if (joystick < 0) {
            return rest;
        }
        try (GLFWGamepadState state = GLFWGamepadState.create()) {
            if (!GLFW.glfwGetGamepadState(joystick, state)) {
                return rest;
            }
            float value = state.axes(axis);
            return Math.abs(value - rest) < DEAD_ZONE ? rest : value;
        }
    }

    private static int findGamepad() {
        for (int joystick = GLFW.GLFW_JOYSTICK_1; joystick <= GLFW.GLFW_JOYSTICK_LAST; joystick++) {
            if (GLFW.glfwJoystickIsGamepad(joystick)) {
                return joystick;
            }
        }
        return -1;
    }
}
