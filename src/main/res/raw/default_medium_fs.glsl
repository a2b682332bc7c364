// Default program, medium quality: per-fragment ambient, diffuse and specular light from one
// directional light, times the vertex colour and texture 0 (when enabled), with texture 1 (when
// enabled, e.g. the board overlay) blended over it by its alpha.
precision mediump float;

uniform vec4 u_mat_ambient;
uniform vec4 u_mat_diffuse;
uniform vec4 u_mat_specular;
uniform vec4 u_mat_emissive;
uniform float u_mat_specular_component;

uniform vec4 u_light_ambient;
uniform vec4 u_light_diffuse;
uniform vec4 u_light_specular;

uniform sampler2D s_texture0;
uniform sampler2D s_texture1;
uniform bool u_enable_tex0;
uniform bool u_enable_tex1;

varying vec3 v_normal;
varying vec3 v_light;
varying vec3 v_eye;
varying vec4 v_color;
varying vec2 v_texcoord0;

void main() {
    vec3 normal = normalize(v_normal);
    vec3 light = normalize(v_light);
    float diffuse = max(dot(normal, light), 0.0);
    float specular = 0.0;
    if (diffuse > 0.0) {
        specular = pow(max(dot(normal, normalize(light + normalize(v_eye))), 0.0), max(u_mat_specular_component, 1.0));
    }
    vec4 color = (u_mat_emissive + u_mat_ambient * u_light_ambient + u_mat_diffuse * u_light_diffuse * diffuse) * v_color;
    color.a = u_mat_diffuse.a * v_color.a;
    if (u_enable_tex0) {
        color *= texture2D(s_texture0, v_texcoord0);
    }
    if (u_enable_tex1) {
        vec4 overlay = texture2D(s_texture1, v_texcoord0);
        color.rgb = mix(color.rgb, overlay.rgb, overlay.a);
    }
    gl_FragColor = vec4(color.rgb + (u_mat_specular * u_light_specular).rgb * specular, color.a);
}
