#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform vec2 u_resolution;
uniform vec3 u_color;
uniform float u_outerRadius;
uniform float u_innerRadius;
uniform float u_intensity;
uniform vec3 u_distort;

void main() {
	vec4 color = texture2D(u_texture, v_texCoords + u_distort.xy) * v_color;
	// Vignette: from the inner radius out to the outer one the colour fades towards u_color.
	vec2 position = (gl_FragCoord.xy / u_resolution) - vec2(0.5);
	float vignette = smoothstep(u_innerRadius, u_outerRadius, length(position));
	color.rgb = mix(color.rgb, u_color, vignette * u_intensity);
	gl_FragColor = color;
}
