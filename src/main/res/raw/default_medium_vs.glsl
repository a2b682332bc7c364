// Default program, medium quality: as the low program, but the lighting is computed per fragment.
// Hands on the eye-space normal, the eye-space light direction and the eye vector.
attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texcoord0;
attribute vec4 a_color;

uniform mat4 u_modelviewprojection_matrix;
uniform mat4 u_modelview_matrix;
uniform mat4 u_view_matrix;
uniform mat4 u_inv_modelview_matrix;

uniform vec3 u_light_direction;

varying vec3 v_normal;
varying vec3 v_light;
varying vec3 v_eye;
varying vec4 v_color;
varying vec2 v_texcoord0;

void main() {
    v_normal = (u_inv_modelview_matrix * vec4(a_normal, 0.0)).xyz;
    v_light = (u_view_matrix * vec4(u_light_direction, 0.0)).xyz;
    v_eye = -(u_modelview_matrix * a_position).xyz;
    v_color = a_color;
    v_texcoord0 = a_texcoord0;
    gl_Position = u_modelviewprojection_matrix * a_position;
}
