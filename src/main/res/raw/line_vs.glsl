// Line program: positions only, in one colour.
attribute vec4 a_position;

uniform mat4 u_modelviewprojection_matrix;

void main() {
    gl_Position = u_modelviewprojection_matrix * a_position;
}
