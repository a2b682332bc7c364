// Shadow map pass: writes the linear depth (v_distance + u_shadow_depth_offset) *
// u_shadow_depth_factor, 0 at the near plane and 1 at the far one, packed into RGBA as
// fract(d * (1, 255, 255^2, 255^3)) with each channel's carry taken out of the one before, the
// packing default_high_fs reads back with dot(rgba, (1, 1/255, 1/255^2, 1/255^3)).
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform float u_shadow_depth_offset;
uniform float u_shadow_depth_factor;

varying float v_distance;

vec4 packDepth(float depth) {
    vec4 rgba = fract(depth * vec4(1.0, 255.0, 65025.0, 16581375.0));
    rgba -= rgba.yzww * vec4(1.0 / 255.0, 1.0 / 255.0, 1.0 / 255.0, 0.0);
    return rgba;
}

void main() {
    // Kept below 1, where fract would wrap round to 0.
    float depth = clamp((v_distance + u_shadow_depth_offset) * u_shadow_depth_factor, 0.0, 0.9999);
    gl_FragColor = packDepth(depth);
}
