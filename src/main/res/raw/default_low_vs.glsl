// Default program, low quality: one directional light, lit per vertex (ambient, diffuse and
// specular), with material colours and up to two textures. u_light_direction points from the
// scene towards the light, in world space; u_inv_modelview_matrix holds the transposed inverse.
attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texcoord0;

uniform mat4 u_modelviewprojection_matrix;
uniform mat4 u_modelview_matrix;
uniform mat4 u_view_matrix;
uniform mat4 u_inv_modelview_matrix;

uniform vec4 u_mat_ambient;
uniform vec4 u_mat_diffuse;
uniform vec4 u_mat_specular;
uniform vec4 u_mat_emissive;
uniform float u_mat_specular_component;

uniform vec3 u_light_direction;
uniform vec4 u_light_ambient;
uniform vec4 u_light_diffuse;
uniform vec4 u_light_specular;

varying vec4 v_color;
varying vec3 v_specular;
varying vec2 v_texcoord0;

void main() {
    vec3 normal = normalize((u_inv_modelview_matrix * vec4(a_normal, 0.0)).xyz);
    vec3 light = normalize((u_view_matrix * vec4(u_light_direction, 0.0)).xyz);
    vec3 eye = normalize(-(u_modelview_matrix * a_position).xyz);
    float diffuse = max(dot(normal, light), 0.0);
    float specular = 0.0;
    if (diffuse > 0.0) {
        specular = pow(max(dot(normal, normalize(light + eye)), 0.0), max(u_mat_specular_component, 1.0));
    }
    v_color = u_mat_emissive + u_mat_ambient * u_light_ambient + u_mat_diffuse * u_light_diffuse * diffuse;
    v_color.a = u_mat_diffuse.a;
    v_specular = (u_mat_specular * u_light_specular).rgb * specular;
    v_texcoord0 = a_texcoord0;
    gl_Position = u_modelviewprojection_matrix * a_position;
}
