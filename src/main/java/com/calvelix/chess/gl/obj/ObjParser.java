/*
 * A recursive-descent parser that reads tokens from ObjParser2 and handles both geometry and
 * material statements, writing results into a Model. parse resets the per-run state and primes the
 * first token. It then parses statements while the current token can start one, and finally
 * expects end of input. Each statement method consumes its keyword and arguments with expect and
 * reads the values from previousToken. Syntax errors go to ParseErrorReporter and parsing carries
 * on. The group and material currently in use are shared by all the statement methods.
 */
package com.calvelix.chess.gl.obj;

import android.util.Log;

import com.calvelix.chess.math.Color2;
import com.calvelix.chess.math.Point2f;
import com.calvelix.chess.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class ObjParser {
	// Debug
	private static final String TAG = "Parser";

	public ObjParser2 lexer;
	/** Syntax error count and output stream. */
	public ParseErrorReporter reporter;

	/** Tokens read since the last syntax error. */
	int errorDistance;

	public Token currentToken;
	public Token previousToken;

	private Model model;
	private ModelGroup currentGroup;
	private Material currentMaterial;

	private List<Integer> vertexIndices;
	private List<Integer> texCoordIndices;
	private List<Integer> normalIndices;

	public ObjParser(ObjParser2 lexer) {
		// Starting at 2 lets the very first syntax error be reported.
		errorDistance = 2;
		vertexIndices = new ArrayList<Integer>();
		texCoordIndices = new ArrayList<Integer>();
		normalIndices = new ArrayList<Integer>();
		this.lexer = lexer;
		reporter = new ParseErrorReporter();
	}

	/**
	 * An error is printed only if at least two tokens were consumed since the last one, so a run
	 * of errors from one bad spot prints once; the counter then restarts.
	 */
	void syntaxError(int n) {
		if (errorDistance >= 2)
			reporter.reportError(currentToken.line, currentToken.column, n);
		errorDistance = 0;
	}

	/**
	 * A token whose type is above maxT is skipped. currentToken is restored and the loop reads
	 * again, so previousToken still holds the last accepted token.
	 */
	void nextToken() {
		for (;;) {
			previousToken = currentToken;
			currentToken = lexer.nextToken();
			if (currentToken.type <= maxT) {
				errorDistance++;
				break;
			} else
				currentToken = previousToken;
		}
	}

	/**
	 * On a mismatch the token is not consumed, and previousToken still holds the earlier token.
	 */
	void expect(int n) {
		if (currentToken.type == n)
			nextToken();
		else
			syntaxError(n);
	}

	/**
	 * Row 0 is true only for type 0 (end of input). Row 1 is true exactly for the token types
	 * parseStatement handles: 3 to 9, 11 and 13 to 23.
	 */
	boolean isInSet(int n) {
		return set[n][currentToken.type];
	}

	final int maxT = 24;
	static final boolean[][] set = {
			{ true, false, false, false, false, false, false, false, false,
					false, false, false, false, false, false, false, false,
					false, false, false, false, false, false, false, false,
					false },
			{ false, false, false, true, true, true, true, true, true, true,
					false, true, false, true, true, true, true, true, true,
					true, true, true, true, true, false, false } };

	/**
	 * At least one statement is attempted, so empty input reports error 25 before the final
	 * end-of-input check.
	 */
	void parseStatements() {
		parseStatement();
		while (isInSet(1)) {
			parseStatement();
		}
	}

	void parseStatement() {
		switch (currentToken.type) {
		case 3:
			parseMtllib();
			break;
		case 7:
			parseObject();
			break;
		case 8:
			parseUsemtl();
			break;
		case 9:
			parseFace();
			break;
		case 11:
			parseSmoothing();
			break;
		case 13:
			parseNewmtl();
			break;
		case 4:
			parseVertex();
			break;
		case 6:
			parseVertexTexture();
			break;
		case 5:
			parseVertexNormal();
			break;
		case 14:
			parseKa();
			break;
		case 15:
			parseKd();
			break;
		case 16:
			parseKs();
			break;
		case 17:
			parseNs();
			break;
		case 18:
			parseNi();
			break;
		case 19:
			parseDissolve();
			break;
		case 20:
			parseIllum();
			break;
		case 21:
			parseMapKa();
			break;
		case 22:
			parseMapKd();
			break;
		case 23:
			parseMapKs();
			break;

		default:
			// The token is not consumed, so the loop in parseStatements stops at it and parse then
			// expects end of input there.
			syntaxError(25);
			break;
		}
	}

	/**
	 * Open a material library
	 */
	void parseMtllib() {
		expect(3);
		expect(1);

		// The library name is only logged; MeshLibraryLoader loads material files as separate
		// resources.
		Log.d(TAG, String.format("Material Library: %s", previousToken.text));
	}

	void parseVertex() {
		Vector3 v = new Vector3();

		expect(4);
		expect(2);
		v.x = Float.parseFloat(previousToken.text);
		expect(2);
		v.y = Float.parseFloat(previousToken.text);
		expect(2);
		v.z = Float.parseFloat(previousToken.text);

		model.addVertex(v);
	}

	void parseVertexNormal() {
		Vector3 n = new Vector3();

		expect(5);
		expect(2);
		n.x = Float.parseFloat(previousToken.text);
		expect(2);
		n.y = Float.parseFloat(previousToken.text);
		expect(2);
		n.z = Float.parseFloat(previousToken.text);

		model.addNormal(n);
	}

	void parseVertexTexture() {
		Point2f t = new Point2f();

		expect(6);
		expect(2);
		t.x = Float.parseFloat(previousToken.text);
		expect(2);
		t.y = Float.parseFloat(previousToken.text);

		// Fix for t.y Obj TexCoord defined from bottom left(0.0, 0.0) to top
		// right(1.0,1.0)
		t.y *= -1.0f;

		model.addTexCoord(t);
	}

	void parseObject() {
		expect(7);

		// Each "o" starts a new group that receives the following faces. Faces before any "o" go
		// to the default group created in parse. The name is optional; without it the numeric name
		// is kept.
		currentGroup = model.addGroup();

		if (currentToken.type == 1) {
			nextToken();
			currentGroup.setName(previousToken.text);
		}
	}

	void parseUsemtl() {
		expect(8);
		expect(1);
		// An unknown name makes currentMaterial null for the faces that follow.
		currentMaterial = model.findMaterial(previousToken.text);
	}

	void parseFace() {
		expect(9);

		// The three lists are reused for every face; FaceGroup copies them.
		vertexIndices.clear();
		texCoordIndices.clear();
		normalIndices.clear();

		parseFaceVertex();

		// Each further number token (type 2) starts another face vertex.
		while (currentToken.type == 2) {
			parseFaceVertex();
		}

		currentGroup.addFace(new FaceGroup(vertexIndices, texCoordIndices,
				normalIndices, currentMaterial));
	}

	void parseSmoothing() {
		expect(11);

		// The smoothing argument may be a number or "off" (type 12); either is consumed and
		// ignored.
		switch (currentToken.type) {
		case 2:
			nextToken();
			break;

		case 12:
			nextToken();
			break;

		default:
			syntaxError(26);
			break;
		}
	}

	void parseNewmtl() {
		expect(13);
		expect(1);

		// Material statements that follow write into this material until the next newmtl or usemtl
		// changes currentMaterial.
		currentMaterial = model.addMaterial(previousToken.text);
	}

	void parseKa() {
		expect(14);
		expect(2);
		float red = Float.parseFloat(previousToken.text);
		expect(2);
		float green = Float.parseFloat(previousToken.text);
		expect(2);
		float blue = Float.parseFloat(previousToken.text);

		// Alpha is fixed at 1; opacity from a "d" statement is stored separately.
		currentMaterial.setAmbient(new Color2(red, green, blue, 1));
	}

	void parseKd() {
		expect(15);
		expect(2);
		float red = Float.parseFloat(previousToken.text);
		expect(2);
		float green = Float.parseFloat(previousToken.text);
		expect(2);
		float blue = Float.parseFloat(previousToken.text);

		currentMaterial.setDiffuse(new Color2(red, green, blue, 1));
	}

	void parseKs() {
		expect(16);
		expect(2);
		float red = Float.parseFloat(previousToken.text);
		expect(2);
		float green = Float.parseFloat(previousToken.text);
		expect(2);
		float blue = Float.parseFloat(previousToken.text);

		currentMaterial.setSpecular(new Color2(red, green, blue, 1));
	}

	void parseNs() {
		expect(17);
		expect(2);
		float exp = Float.parseFloat(previousToken.text);

		currentMaterial.setShininess(exp);
	}

	void parseNi() {
		expect(18);
		expect(2);
		float dens = Float.parseFloat(previousToken.text);

		currentMaterial.setRefraction(dens);
	}

	void parseDissolve() {
		expect(19);
		expect(2);
		float opac = Float.parseFloat(previousToken.text);

		currentMaterial.setOpacity(opac);
	}

	void parseIllum() {
		expect(20);
		expect(2);
		int illum = Integer.parseInt(previousToken.text);

		currentMaterial.setIllumination(illum);
	}

	void parseMapKa() {
		expect(21);
		expect(1);
		currentMaterial.setAmbientMap(previousToken.text);
	}

	void parseMapKd() {
		expect(22);
		expect(1);
		currentMaterial.setDiffuseMap(previousToken.text);
	}

	void parseMapKs() {
		expect(23);
		expect(1);
		currentMaterial.setSpecularMap(previousToken.text);
	}

	/**
	 * Accepts "v", "v/t", "v//n" and "v/t/n", where "/" is token type 10. File indices are
	 * one-based, so for example "5/2/7" stores 4, 1 and 6.
	 */
	void parseFaceVertex() {
		expect(2);
		vertexIndices.add(Integer.parseInt(previousToken.text) - 1);

		if (currentToken.type == 10) {
			nextToken();

			if (currentToken.type == 2) {
				nextToken();
				texCoordIndices.add(Integer.parseInt(previousToken.text) - 1);
			}

			if (currentToken.type == 10) {
				nextToken();
				expect(2);
				normalIndices.add(Integer.parseInt(previousToken.text) - 1);
			}
		}
	}

	/**
	 * The placeholder token with empty text gives nextToken a non-null previousToken on the first
	 * call.
	 */
	public void parse(Model model) {
		this.model = model;
		currentGroup = model.addGroup();
		currentMaterial = null;

		currentToken = new Token();
		currentToken.text = "";

		nextToken();

		parseStatements();

		expect(0);
	}
}
