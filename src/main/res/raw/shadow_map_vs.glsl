// Shadow map pass, drawn from the light: hands on the distance along the light's view axis.
attribute vec4 a_position;

uniform mat4 u_modelviewprojection_matrix;
uniform mat4 u_modelview_matrix;

varying float v_distance;

void main() {
    v_distance = -(u_modelview_matrix * a_position).z;
    gl_Position = u_modelviewprojection_matrix * a_position;
}
