package camera.vintage.vhs.recorderlite;

import static android.opengl.GLES20.*;

import android.util.Log;

import java.util.HashMap;

/**
 * Wraps one GL program with its vertex and fragment shaders. Every method issues GLES20 calls, so
 * it must run on a thread with a current GL context.
 */
public class ShaderProgram
{
    public int program = 0;
    public int fragmentShader = 0;
    private int vertexShader = 0;
    private final HashMap<String, Integer> locationCache = new HashMap<>();

    /**
     * Compile shaders
     *
     * @param [type] [type of shader]
     * @param [shaderCode] [shader code]
     * @return [compiled shader id, will throw exception if compile fails]
     */
    private int compileShader(int type, String shaderCode) throws Throwable
    {
        // If glCreateShader returns 0, that 0 is returned without compiling and no exception is
        // thrown.
        int shader = glCreateShader(type);
        if (shader != 0)
        {
            glShaderSource(shader, shaderCode);
            glCompileShader(shader);

            final int[] compileStatus = new int[1];
            glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);

            // A failed compile deletes the shader before throwing, and the driver's info log
            // becomes the exception message.
            if (compileStatus[0] == 0)
            {
                String shaderLog = glGetShaderInfoLog(shader);
                glDeleteShader(shader);
                throw new Exception(shaderLog);
            }
        }

        return shader;
    }

    /**
     * Get attribute or uniform location, must call buildProgram first
     *
     * @param [name] [attribute or uniform name]
     * @return [location id]
     */
    public int getLocation(String name)
    {
        int ret;
        // Only found locations are cached. A name that resolves to -1 is looked up and logged
        // again on every call.
        if (locationCache.containsKey(name))
        {
            ret = locationCache.get(name);
        }
        else
        {
            // The attribute lookup comes first; the uniform lookup is tried only when the name is
            // not an active attribute.
            ret = glGetAttribLocation(program, name);
            if (ret == -1)
            {
                ret = glGetUniformLocation(program, name);
            }

            if (ret == -1)
            {
                Log.d("GlslShader", "Could not get attrib location for " + name);
            }
            else
            {
                locationCache.put(name, ret);
            }
        }

        return ret;
    }

    /**
     * Release shader program
     */
    public void release()
    {
        glDeleteShader(fragmentShader);
        glDeleteShader(vertexShader);
        glDeleteProgram(program);

        // Zeroing the ids lets release run twice, because GL ignores deleting name 0.
        fragmentShader = 0;
        vertexShader = 0;
        program = 0;
    }

    /**
     * Build program with Shader code
     *
     * @param vertexShaderCode   [vertex shader code]
     * @param fragmentShaderCode [fragment shader code]
     */
    public void buildProgram(String vertexShaderCode, String fragmentShaderCode)
    {
        try
        {
            vertexShader = compileShader(GL_VERTEX_SHADER, vertexShaderCode);
            fragmentShader = compileShader(GL_FRAGMENT_SHADER, fragmentShaderCode);
            int prog = glCreateProgram();
            if (prog != 0)
            {
                glAttachShader(prog, vertexShader);
                glAttachShader(prog, fragmentShader);
                glLinkProgram(prog);

                // If the link failed, delete the new program, keep the earlier one and report the log
                final int[] linkStatus = new int[1];
                glGetProgramiv(prog, GL_LINK_STATUS, linkStatus, 0);

                if (linkStatus[0] != 1)
                {
                    String shaderLog = glGetProgramInfoLog(prog);
                    glDeleteProgram(prog);
                    throw new Exception(shaderLog);
                }
            }
            program = prog;
            // Cached locations belong to the previous program, so they are dropped once the new
            // one is stored.
            locationCache.clear();
        }
        catch (Throwable ex)
        {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Use shader program
     */
    public void useProgram()
    {
        glUseProgram(program);
    }

    /**
     * The cast to T is erased at runtime, so t itself is rethrown without being wrapped or
     * declared. The return type lets callers write "throw sneakyThrow(ex)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }
}
