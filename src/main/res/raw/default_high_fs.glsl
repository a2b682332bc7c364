// Default program, high quality: as the low program, with the diffuse and specular light removed
// where the shadow map holds something nearer to the light. The shadow map (texture unit 2) holds
// the linear depth (distance along the light's view axis + u_shadow_depth_offset) *
// u_shadow_depth_factor, packed into RGBA as fract(d * (1, 255, 255^2, 255^3)) with each channel's
// carry taken out of the one before; it is read back as dot(rgba, (1, 1/255, 1/255^2, 1/255^3)).
// For the light's perspective projection that distance is the clip-space w.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D s_texture0;
uniform sampler2D s_texture1;
uniform sampler2D s_shadow_texture;
uniform bool u_enable_tex0;
uniform bool u_enable_tex1;
uniform float u_shadow_depth_offset;
uniform float u_shadow_depth_factor;
uniform float u_shadow_depth_bias;

varying vec4 v_ambient;
varying vec4 v_diffuse;
varying vec3 v_specular;
varying vec2 v_texcoord0;
varying vec4 v_shadow_coord;

float unpackDepth(vec4 rgba) {
    return dot(rgba, vec4(1.0, 1.0 / 255.0, 1.0 / 65025.0, 1.0 / 16581375.0));
}

void main() {
    float lit = 1.0;
    if (v_shadow_coord.w > 0.0) {
        vec2 uv = v_shadow_coord.xy / v_shadow_coord.w * 0.5 + 0.5;
        if (uv.x >= 0.0 && uv.x <= 1.0 && uv.y >= 0.0 && uv.y <= 1.0) {
            float depth = (v_shadow_coord.w + u_shadow_depth_offset) * u_shadow_depth_factor;
            if (depth * u_shadow_depth_bias > unpackDepth(texture2D(s_shadow_texture, uv))) {
                lit = 0.0;
            }
        }
    }
    vec4 color = v_ambient + v_diffuse * lit;
    color.a = v_ambient.a;
    if (u_enable_tex0) {
        color *= texture2D(s_texture0, v_texcoord0);
    }
    if (u_enable_tex1) {
        vec4 overlay = texture2D(s_texture1, v_texcoord0);
        color.rgb = mix(color.rgb, overlay.rgb, overlay.a);
    }
    gl_FragColor = vec4(color.rgb + v_specular * lit, color.a);
}
