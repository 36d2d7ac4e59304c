#version 150

uniform vec2 ScreenSize;
uniform float Time;
uniform float Intensity;
uniform float Mode;

in vec4 vertexColor;

out vec4 fragColor;

// Flickering horizontal bands: cyan for a malfunction (Mode 0), red for the Blackwall (Mode 1).
void main() {
    vec2 uv = gl_FragCoord.xy / ScreenSize;
    float band = step(0.8, fract(sin(floor(uv.y * 24.0) * 12.9898 + floor(Time * 0.5)) * 43758.5453));
    vec3 color = mix(vec3(0.16, 0.94, 1.0), vec3(1.0, 0.19, 0.33), Mode);
    fragColor = vec4(color, (0.12 + 0.25 * band) * Intensity) * vertexColor;
}
