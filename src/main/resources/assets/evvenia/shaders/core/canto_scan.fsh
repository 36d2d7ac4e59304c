#version 150

uniform vec2 ScreenSize;
uniform float Time;
uniform int TargetLocked;

in vec4 vertexColor;

out vec4 fragColor;

// Faint moving scanlines, redder while a target is locked.
void main() {
    float line = step(0.5, fract(gl_FragCoord.y / 4.0 - Time * 0.1));
    vec3 tint = TargetLocked == 1 ? vec3(1.0, 0.2, 0.3) : vec3(0.8, 0.25, 0.3);
    fragColor = vec4(tint, 0.05 * line) * vertexColor;
}
