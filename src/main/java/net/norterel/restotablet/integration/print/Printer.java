package net.norterel.restotablet.integration.print;

import net.norterel.restotablet.integration.print.PrintJobListener;

/**
 * Common contract for receipt printers. Call initializePrinter before any print call and
 * finishPrinter after the last one. Implementations report outcomes through the listener set with
 * addListener, and may skip print calls when no connection was made. The overloads without
 * percentages let an implementation choose its own column widths. The overloads with percentages
 * pass widths that an implementation may also ignore, as PrinterElginRM22 does. The varargs
 * overloads print all parts on one line.
 */
public interface Printer {

    /**
     * Deverá inicializar o objeto responsável por chamar as rotinas de impressão
     */
    void initializePrinter();

    /**
     * Deverá "fechar" o objeto responsável por chamar as rotinas de impressão
     */
    void finishPrinter();

    /**
     * Imprime uma linha de texto em tamanho M
     */
    void printCenter(String... text);

    void printCenter(String text);

    void printCenterBold(String text);

    void printCenterBig(String text);

    void printCenterBigBold(String text);

    void printBigCenter(String... text);


    /**
     * Imprime uma linha de texto em tamanho P
     */
    void printBigLeft(String... text);

    /**
     * Imprime uma linha de texto em tamanho M
     */
    void printLeft(String... text);

    /**
     * Imprime uma linha de texto em tamanho P, alinhado à direita
     */
    void printBigRight(String... text);


    /**
     * Imprime uma linha de texto em tamanho P
     */
    void printLeftBig(String text);

    /**
     * Imprime uma linha de texto em tamanho M
     */
    void printLeft(String text);

    /**
     * Imprime uma linha de texto em tamanho P, alinhado à direita
     */
    void printRightBig(String text);

    /**
     * Imprime uma linha de texto em tamanho M, alinhado à direita
     */
    void printRight(String text);


    /**
     * Imprime uma linha de textos em tamanho M, alinhado à direita
     */
    void printRight(String... text);


    /**
     * Imprime uma linha com traços até ocupar a largura total da folha da impressora
     */
    void printFilledLine();

    /**
     * Imprime uma linha de texto em tamanho G
     */
    void printLeftBold(String text);

    /**
     * Imprime uma linha de texto em tamanho G
     */
    void printRightBold(String text);

    /**
     * Imprime um QRCODE
     */
    void printQrCode(String text);

    /**
     * Imprime um BARCODE
     */
    void printBarCode(String text);

    /**
     * Avançar a impressão do papel tantas linhas "em branco" de acordo com o parâmetro
     *
     * @param numOfLines número de linhas a serem avançadas (pular)
     */
    void printStep(int numOfLines);

    /**
     * Imprime um texto dividido em duas colunas, com a direita com um valor padronizado em percentual a esquerda
     *
     * @param leftText             texto da esquerda da impressão
     * @param leftTextPercentage   valor que será usado para calcular o tamanho do padding
     * @param rightText            texto da direita da impressão
     * @param rightTextPercentage  valor que será usado para calcular o tamanho do padding
     */
    void printTwoColumns(String leftText, int leftTextPercentage, String rightText, int rightTextPercentage);


    /**
     * Imprime um texto dividido em duas colunas, com a direita com um valor padronizado em percentual a esquerda
     *
     * @param leftText  texto da esquerda da impressão
     * @param rightText texto da direita da impressão
     */
    void printTwoColumns(String leftText, String rightText);


    /**
     * Imprime um texto dividido em duas colunas, com a direita com um valor padronizado em percentual a esquerda em NEGRITO
     *
     * @param leftText  texto da esquerda da impressão
     * @param rightText texto da direita da impressão
     */
    void printTwoColumnsBold(String leftText, String rightText);


    /**
     * Imprime um texto dividido em duas colunas, com a direita com um valor padronizado em percentual a esquerda em NEGRITO
     *
     * @param leftText            texto da esquerda da impressão
     * @param leftTextPercentage  valor que será usado para calcular o tamanho do padding
     * @param rightText           texto da direita da impressão
     * @param rightTextPercentage valor que será usado para calcular o tamanho do padding
     */
    void printTwoColumnsBold(String leftText, int leftTextPercentage, String rightText, int rightTextPercentage);


    /**
     * Imprime um texto dividido em três colunas, com a direita com um valor padronizado em percentual a esquerda
     *
     * @param leftText                texto da esquerda da impressão
     * @param leftTextPercentage      valor que será usado para calcular o tamanho do padding
     * @param centerText              texto do centro da impressão
     * @param centerTextPercentage    valor que será usado para calcular o tamanho do padding
     * @param rightText               texto da direita da impressão
     * @param rightTextPercentage     valor que será usado para calcular o tamanho do padding
     */
    void printMultiColumn(String leftText, int leftTextPercentage, String centerText, int centerTextPercentage, String rightText, int rightTextPercentage);


    /**
     * Imprime um texto dividido em três colunas, com a direita com um valor padronizado em percentual a esquerda em NEGRITO
     *
     * @param leftText  texto da esquerda da impressão
     * @param centerText texto da centro da impressão
     * @param rightText texto da direita da impressão
     */
    void printMultiColumn(String leftText, String centerText, String rightText);


    /**
     * Adiciona um listener para acompanhar o status da impressão
     *
     * @param listener listener
     */
    void addListener(PrintJobListener listener);

    /**
     * Deve executar alguma tarefa específica para a fabricante
     */
    void bind(PrinterAction action);

    /**
     * Callback handed to bind. The implementation decides when, and on which thread, execute runs.
     * PrinterElginRM22 runs it immediately on the caller's thread, so any printing done inside it
     * must follow initializePrinter.
     */
    interface PrinterAction {
        /**
         * Método usado para definir quais ações devem ser acionadas pelo objeto de impressora
         */
        void execute();
    }

}
