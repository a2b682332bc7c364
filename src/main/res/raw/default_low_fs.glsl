// Default program, low quality: the lit colour times texture 0 (when enabled), with texture 1
// (when enabled, e.g. the board overlay) blended over it by its alpha, plus the specular light.
precision mediump float;

uniform sampler2D s_texture0;
uniform sampler2D s_texture1;
uniform bool u_enable_tex0;
uniform bool u_enable_tex1;

varying vec4 v_color;
varying vec3 v_specular;
varying vec2 v_texcoord0;

void main() {
    vec4 color = v_color;
    if (u_enable_tex0) {
        color *= texture2D(s_texture0, v_texcoord0);
    }
    if (u_enable_tex1) {
        vec4 overlay = texture2D(s_texture1, v_texcoord0);
        color.rgb = mix(color.rgb, overlay.rgb, overlay.a);
    }
    gl_FragColor = vec4(color.rgb + v_specular, color.a);
}
